/*
 * Marker event with no fields; receiving this type is the whole message.
 */
package com.bridevan.score.common.event;

public class RequestNotificationPermission {
}
