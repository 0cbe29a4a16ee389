package com.bridevan.score;

public final class R {

    public static final class anim {
        private anim() {
        }
    }

    public static final class array {
        public static int a = 2130903045;
        public static int b = 2130903046;

        private array() {
        }
    }

    public static final class attr {
        public static int borderColor = 2130774018;
        public static int borderWidth = 2130774019;
        public static int displayMode = 2130774020;
        public static int leftButtonMode = 2130774016;
        public static int ratio = 2130774021;
        public static int roundedPixel = 2130774022;
        public static int title = 2130774017;

        private attr() {
        }
    }

    public static final class color {
        public static int a = 2131099697;
        public static int b = 2131099699;
        public static int c = 2131099703;
        public static int d = 2131099704;
        public static int e = 2131099706;
        public static int f = 2131099709;
        public static int g = 2131099710;
        public static int h = 2131099711;
        public static int i = 2131099713;
        public static int j = 2131099714;
        public static int k = 2131099715;
        public static int l = 2131099717;
        public static int m = 2131099722;
        public static int n = 2131099729;
        public static int o = 2131100479;
        public static int p = 2131100480;
        public static int status_bar_background = 2131100672;
        public static int follow_text = 2131100928;
        public static int followed_text = 2131100929;
        public static int header_background = 2131101184;
        public static int row_stripe = 2131101185;
        public static int cell_text = 2131101186;

        private color() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class drawable {
        public static int A = 2131230973;
        public static int B = 2131230974;
        public static int C = 2131230976;
        public static int D = 2131230977;
        public static int E = 2131230978;
        public static int F = 2131230979;
        public static int G = 2131230980;
        public static int H = 2131230981;
        public static int I = 2131231028;
        public static int J = 2131231029;
        public static int K = 2131231097;
        public static int L = 2131231098;
        public static int M = 2131231100;
        public static int N = 2131231101;
        public static int O = 2131231104;
        public static int P = 2131231105;
        public static int Q = 2131231106;
        public static int R = 2131231117;
        public static int S = 2131231118;
        public static int T = 2131231120;
        public static int U = 2131231121;
        public static int V = 2131231125;
        public static int W = 2131231126;
        public static int X = 2131231128;
        public static int Y = 2131231139;
        public static int Z = 2131231140;
        public static int a = 2131230841;
        public static int b = 2131230843;
        public static int c = 2131230848;
        public static int d = 2131230849;
        public static int e = 2131230851;
        public static int f = 2131230864;
        public static int g = 2131230865;
        public static int h = 2131230866;
        public static int i = 2131230888;
        public static int j = 2131230896;
        public static int k = 2131230897;
        public static int l = 2131230898;
        public static int m = 2131230899;
        public static int n = 2131230902;
        public static int o = 2131230903;
        public static int p = 2131230935;
        public static int q = 2131230936;
        public static int r = 2131230943;
        public static int s = 2131230948;
        public static int t = 2131230949;
        public static int u = 2131230951;
        public static int v = 2131230964;
        public static int w = 2131230965;
        public static int x = 2131230966;
        public static int y = 2131230967;
        public static int z = 2131230972;
        public static int action_bar_button_bg = 2131231744;
        public static int ic_action_bar_back = 2131231745;
        public static int ic_action_bar_secondary = 2131231746;
        public static int image_placeholder = 2131231747;
        public static int follow_button_bg = 2131232000;
        public static int followed_button_bg = 2131232001;
        public static int placeholder_league = 2131232002;
        public static int placeholder_team = 2131232003;
        public static int default_avatar = 2131232512;
        public static int ic_password_visible = 2131232513;
        public static int ic_password_hidden = 2131232514;
        public static int ic_event_type_93 = 2131232256;
        public static int ic_event_type_94 = 2131232257;
        public static int ic_substitution = 2131232258;

        private drawable() {
        }
    }

    public static final class font {
        private font() {
        }
    }

    public static final class id {
        public static int A = 2131361959;
        public static int A0 = 2131362133;
        public static int A1 = 2131362302;
        public static int A2 = 2131362409;
        public static int A3 = 2131362554;
        public static int A4 = 2131362644;
        public static int B = 2131361960;
        public static int B0 = 2131362141;
        public static int B1 = 2131362303;
        public static int B2 = 2131362410;
        public static int B3 = 2131362555;
        public static int B4 = 2131362646;
        public static int C = 2131361973;
        public static int C0 = 2131362142;
        public static int C1 = 2131362304;
        public static int C2 = 2131362411;
        public static int C3 = 2131362556;
        public static int C4 = 2131362647;
        public static int D = 2131361974;
        public static int D0 = 2131362143;
        public static int D1 = 2131362305;
        public static int D2 = 2131362412;
        public static int D3 = 2131362557;
        public static int D4 = 2131362648;
        public static int E = 2131361975;
        public static int E0 = 2131362144;
        public static int E1 = 2131362306;
        public static int E2 = 2131362413;
        public static int E3 = 2131362558;
        public static int E4 = 2131362649;
        public static int F = 2131361980;
        public static int F0 = 2131362151;
        public static int F1 = 2131362307;
        public static int F2 = 2131362414;
        public static int F3 = 2131362559;
        public static int F4 = 2131362650;
        public static int G = 2131361981;
        public static int G0 = 2131362152;
        public static int G1 = 2131362326;
        public static int G2 = 2131362418;
        public static int G3 = 2131362560;
        public static int G4 = 2131362651;
        public static int H = 2131361982;
        public static int H0 = 2131362153;
        public static int H1 = 2131362327;
        public static int H2 = 2131362430;
        public static int H3 = 2131362561;
        public static int H4 = 2131362652;
        public static int I = 2131361984;
        public static int I0 = 2131362154;
        public static int I1 = 2131362334;
        public static int I2 = 2131362431;
        public static int I3 = 2131362563;
        public static int I4 = 2131362653;
        public static int J = 2131361987;
        public static int J0 = 2131362155;
        public static int J1 = 2131362338;
        public static int J2 = 2131362432;
        public static int J3 = 2131362564;
        public static int J4 = 2131362654;
        public static int K = 2131361988;
        public static int K0 = 2131362156;
        public static int K1 = 2131362345;
        public static int K2 = 2131362433;
        public static int K3 = 2131362565;
        public static int K4 = 2131362655;
        public static int L = 2131361989;
        public static int L0 = 2131362159;
        public static int L1 = 2131362346;
        public static int L2 = 2131362439;
        public static int L3 = 2131362566;
        public static int L4 = 2131362658;
        public static int M = 2131361990;
        public static int M0 = 2131362160;
        public static int M1 = 2131362347;
        public static int M2 = 2131362441;
        public static int M3 = 2131362568;
        public static int M4 = 2131362659;
        public static int N = 2131361991;
        public static int N0 = 2131362161;
        public static int N1 = 2131362348;
        public static int N2 = 2131362452;
        public static int N3 = 2131362569;
        public static int N4 = 2131362660;
        public static int O = 2131361992;
        public static int O0 = 2131362162;
        public static int O1 = 2131362349;
        public static int O2 = 2131362453;
        public static int O3 = 2131362596;
        public static int O4 = 2131362661;
        public static int P = 2131362008;
        public static int P0 = 2131362164;
        public static int P1 = 2131362350;
        public static int P2 = 2131362468;
        public static int P3 = 2131362597;
        public static int P4 = 2131362663;
        public static int Q = 2131362009;
        public static int Q0 = 2131362165;
        public static int Q1 = 2131362351;
        public static int Q2 = 2131362471;
        public static int Q3 = 2131362598;
        public static int Q4 = 2131362679;
        public static int R = 2131362024;
        public static int R0 = 2131362166;
        public static int R1 = 2131362353;
        public static int R2 = 2131362472;
        public static int R3 = 2131362599;
        public static int R4 = 2131362680;
        public static int S = 2131362025;
        public static int S0 = 2131362167;
        public static int S1 = 2131362357;
        public static int S2 = 2131362495;
        public static int S3 = 2131362600;
        public static int S4 = 2131362687;
        public static int T = 2131362026;
        public static int T0 = 2131362168;
        public static int T1 = 2131362358;
        public static int T2 = 2131362498;
        public static int T3 = 2131362601;
        public static int T4 = 2131362688;
        public static int U = 2131362030;
        public static int U0 = 2131362169;
        public static int U1 = 2131362359;
        public static int U2 = 2131362501;
        public static int U3 = 2131362603;
        public static int U4 = 2131362689;
        public static int V = 2131362040;
        public static int V0 = 2131362170;
        public static int V1 = 2131362360;
        public static int V2 = 2131362502;
        public static int V3 = 2131362604;
        public static int V4 = 2131362690;
        public static int W = 2131362058;
        public static int W0 = 2131362171;
        public static int W1 = 2131362361;
        public static int W2 = 2131362509;
        public static int W3 = 2131362605;
        public static int W4 = 2131362691;
        public static int X = 2131362060;
        public static int X0 = 2131362179;
        public static int X1 = 2131362362;
        public static int X2 = 2131362511;
        public static int X3 = 2131362606;
        public static int X4 = 2131362692;
        public static int Y = 2131362064;
        public static int Y0 = 2131362181;
        public static int Y1 = 2131362363;
        public static int Y2 = 2131362512;
        public static int Y3 = 2131362607;
        public static int Y4 = 2131362693;
        public static int Z = 2131362065;
        public static int Z0 = 2131362182;
        public static int Z1 = 2131362365;
        public static int Z2 = 2131362514;
        public static int Z3 = 2131362608;
        public static int Z4 = 2131362694;
        public static int a = 2131361797;
        public static int a0 = 2131362066;
        public static int a1 = 2131362183;
        public static int a2 = 2131362366;
        public static int a3 = 2131362515;
        public static int a4 = 2131362609;
        public static int a5 = 2131362695;
        public static int b = 2131361798;
        public static int b0 = 2131362070;
        public static int b1 = 2131362189;
        public static int b2 = 2131362367;
        public static int b3 = 2131362516;
        public static int b4 = 2131362610;
        public static int b5 = 2131362697;
        public static int c = 2131361808;
        public static int c0 = 2131362071;
        public static int c1 = 2131362190;
        public static int c2 = 2131362368;
        public static int c3 = 2131362517;
        public static int c4 = 2131362611;
        public static int c5 = 2131362704;
        public static int d = 2131361844;
        public static int d0 = 2131362072;
        public static int d1 = 2131362193;
        public static int d2 = 2131362369;
        public static int d3 = 2131362518;
        public static int d4 = 2131362612;
        public static int d5 = 2131362711;
        public static int e = 2131361866;
        public static int e0 = 2131362074;
        public static int e1 = 2131362196;
        public static int e2 = 2131362370;
        public static int e3 = 2131362519;
        public static int e4 = 2131362613;
        public static int e5 = 2131362714;
        public static int f = 2131361871;
        public static int f0 = 2131362077;
        public static int f1 = 2131362197;
        public static int f2 = 2131362374;
        public static int f3 = 2131362520;
        public static int f4 = 2131362614;
        public static int f5 = 2131362715;
        public static int g = 2131361872;
        public static int g0 = 2131362081;
        public static int g1 = 2131362198;
        public static int g2 = 2131362375;
        public static int g3 = 2131362521;
        public static int g4 = 2131362615;
        public static int g5 = 2131362716;
        public static int h = 2131361884;
        public static int h0 = 2131362082;
        public static int h1 = 2131362199;
        public static int h2 = 2131362380;
        public static int h3 = 2131362522;
        public static int h4 = 2131362616;
        public static int h5 = 2131362719;
        public static int i = 2131361904;
        public static int i0 = 2131362091;
        public static int i1 = 2131362207;
        public static int i2 = 2131362381;
        public static int i3 = 2131362536;
        public static int i4 = 2131362617;
        public static int i5 = 2131362720;
        public static int j = 2131361905;
        public static int j0 = 2131362092;
        public static int j1 = 2131362208;
        public static int j2 = 2131362385;
        public static int j3 = 2131362537;
        public static int j4 = 2131362618;
        public static int j5 = 2131362721;
        public static int k = 2131361906;
        public static int k0 = 2131362094;
        public static int k1 = 2131362209;
        public static int k2 = 2131362386;
        public static int k3 = 2131362538;
        public static int k4 = 2131362619;
        public static int l = 2131361909;
        public static int l0 = 2131362095;
        public static int l1 = 2131362210;
        public static int l2 = 2131362387;
        public static int l3 = 2131362539;
        public static int l4 = 2131362620;
        public static int m = 2131361910;
        public static int m0 = 2131362096;
        public static int m1 = 2131362211;
        public static int m2 = 2131362388;
        public static int m3 = 2131362540;
        public static int m4 = 2131362621;
        public static int n = 2131361911;
        public static int n0 = 2131362097;
        public static int n1 = 2131362212;
        public static int n2 = 2131362390;
        public static int n3 = 2131362541;
        public static int n4 = 2131362622;
        public static int o = 2131361916;
        public static int o0 = 2131362098;
        public static int o1 = 2131362237;
        public static int o2 = 2131362392;
        public static int o3 = 2131362542;
        public static int o4 = 2131362623;
        public static int p = 2131361917;
        public static int p0 = 2131362099;
        public static int p1 = 2131362240;
        public static int p2 = 2131362393;
        public static int p3 = 2131362543;
        public static int p4 = 2131362624;
        public static int q = 2131361918;
        public static int q0 = 2131362108;
        public static int q1 = 2131362248;
        public static int q2 = 2131362395;
        public static int q3 = 2131362544;
        public static int q4 = 2131362625;
        public static int r = 2131361920;
        public static int r0 = 2131362113;
        public static int r1 = 2131362274;
        public static int r2 = 2131362396;
        public static int r3 = 2131362545;
        public static int r4 = 2131362626;
        public static int s = 2131361922;
        public static int s0 = 2131362118;
        public static int s1 = 2131362282;
        public static int s2 = 2131362398;
        public static int s3 = 2131362546;
        public static int s4 = 2131362627;
        public static int t = 2131361923;
        public static int t0 = 2131362125;
        public static int t1 = 2131362286;
        public static int t2 = 2131362399;
        public static int t3 = 2131362547;
        public static int t4 = 2131362628;
        public static int u = 2131361924;
        public static int u0 = 2131362126;
        public static int u1 = 2131362292;
        public static int u2 = 2131362402;
        public static int u3 = 2131362548;
        public static int u4 = 2131362629;
        public static int v = 2131361927;
        public static int v0 = 2131362127;
        public static int v1 = 2131362296;
        public static int v2 = 2131362403;
        public static int v3 = 2131362549;
        public static int v4 = 2131362630;
        public static int w = 2131361929;
        public static int w0 = 2131362128;
        public static int w1 = 2131362297;
        public static int w2 = 2131362404;
        public static int w3 = 2131362550;
        public static int w4 = 2131362631;
        public static int x = 2131361949;
        public static int x0 = 2131362129;
        public static int x1 = 2131362299;
        public static int x2 = 2131362405;
        public static int x3 = 2131362551;
        public static int x4 = 2131362632;
        public static int y = 2131361953;
        public static int y0 = 2131362130;
        public static int y1 = 2131362300;
        public static int y2 = 2131362407;
        public static int y3 = 2131362552;
        public static int y4 = 2131362633;
        public static int z = 2131361957;
        public static int z0 = 2131362131;
        public static int z1 = 2131362301;
        public static int z2 = 2131362408;
        public static int z3 = 2131362553;
        public static int z4 = 2131362634;
        public static int avatar = 2131363072;
        public static int desc = 2131363073;
        public static int follow = 2131363074;
        public static int logo = 2131363075;
        public static int subtitle = 2131363076;
        public static int title = 2131363077;
        public static int unread_count = 2131363078;
        public static int unread_layout = 2131363079;
        public static int table_list = 2131364352;
        public static int header_layout = 2131364353;
        public static int season_name = 2131364354;
        public static int header_columns = 2131364355;
        public static int season_selector = 2131364356;
        public static int year_picker = 2131364357;
        public static int type_picker = 2131364358;
        public static int cancel_button = 2131364359;
        public static int confirm_button = 2131364360;
        public static int login_loading = 2131363584;
        public static int email_input = 2131363585;
        public static int password_input = 2131363586;
        public static int password_toggle = 2131363587;
        public static int forgot_password = 2131363588;
        public static int login_button = 2131363589;
        public static int loading_layout = 2131363590;
        public static int signup_submit = 2131363591;
        public static int reset_submit = 2131363592;
        public static int recycler_view = 2131363593;
        public static int swipe_refresh = 2131363594;
        public static int name = 2131363595;
        public static int login = 2131363596;
        public static int balance_layout = 2131363597;
        public static int balance = 2131363598;
        public static int gift_mall_layout = 2131363599;
        public static int gift_mall_title = 2131363600;
        public static int favorites_layout = 2131363601;
        public static int bets_layout = 2131363602;
        public static int start_date = 2131363328;
        public static int status_text = 2131363329;
        public static int away_logo = 2131363330;
        public static int away_name = 2131363331;
        public static int away_score = 2131363332;
        public static int home_logo = 2131363333;
        public static int home_name = 2131363334;
        public static int home_score = 2131363335;
        public static int score_text = 2131363336;
        public static int clock_text = 2131363337;
        public static int event_icon = 2131363338;
        public static int team_icon = 2131363339;
        public static int athlete_name = 2131363340;
        public static int assist_name = 2131363341;
        public static int sub_icon = 2131363342;
        public static int title_text = 2131363343;
        public static int ll_table = 2131363344;
        public static int segmented_view = 2131363345;
        public static int progress_bar = 2131363346;
        public static int iv_empty = 2131363347;
        public static int tv_first_cell = 2131363348;
        public static int ll_cells = 2131363349;
        public static int odds_format = 2131365120;
        public static int odds_american = 2131365121;
        public static int odds_decimal = 2131365122;
        public static int reminders_row = 2131365123;
        public static int logout_row = 2131365124;

        private id() {
        }
    }

    public static final class layout {
        public static int A = 2131558473;
        public static int A0 = 2131558592;
        public static int A1 = 2131558644;
        public static int B = 2131558474;
        public static int B0 = 2131558593;
        public static int B1 = 2131558645;
        public static int C = 2131558475;
        public static int C0 = 2131558594;
        public static int C1 = 2131558646;
        public static int D = 2131558476;
        public static int D0 = 2131558595;
        public static int D1 = 2131558647;
        public static int E = 2131558477;
        public static int E0 = 2131558596;
        public static int E1 = 2131558648;
        public static int F = 2131558478;
        public static int F0 = 2131558597;
        public static int G = 2131558479;
        public static int G0 = 2131558598;
        public static int H = 2131558480;
        public static int H0 = 2131558599;
        public static int I = 2131558481;
        public static int I0 = 2131558600;
        public static int J = 2131558482;
        public static int J0 = 2131558601;
        public static int K = 2131558483;
        public static int K0 = 2131558602;
        public static int L = 2131558484;
        public static int L0 = 2131558603;
        public static int M = 2131558485;
        public static int M0 = 2131558604;
        public static int N = 2131558486;
        public static int N0 = 2131558605;
        public static int O = 2131558487;
        public static int O0 = 2131558606;
        public static int P = 2131558488;
        public static int P0 = 2131558607;
        public static int Q = 2131558489;
        public static int Q0 = 2131558608;
        public static int R = 2131558490;
        public static int R0 = 2131558609;
        public static int S = 2131558491;
        public static int S0 = 2131558610;
        public static int T = 2131558492;
        public static int T0 = 2131558611;
        public static int U = 2131558500;
        public static int U0 = 2131558612;
        public static int V = 2131558501;
        public static int V0 = 2131558613;
        public static int W = 2131558502;
        public static int W0 = 2131558614;
        public static int X = 2131558503;
        public static int X0 = 2131558615;
        public static int Y = 2131558504;
        public static int Y0 = 2131558616;
        public static int Z = 2131558505;
        public static int Z0 = 2131558617;
        public static int a = 2131558430;
        public static int a0 = 2131558506;
        public static int a1 = 2131558618;
        public static int b = 2131558431;
        public static int b0 = 2131558507;
        public static int b1 = 2131558619;
        public static int c = 2131558432;
        public static int c0 = 2131558508;
        public static int c1 = 2131558620;
        public static int d = 2131558433;
        public static int d0 = 2131558509;
        public static int d1 = 2131558621;
        public static int e = 2131558434;
        public static int e0 = 2131558510;
        public static int e1 = 2131558622;
        public static int f = 2131558435;
        public static int f0 = 2131558511;
        public static int f1 = 2131558623;
        public static int g = 2131558436;
        public static int g0 = 2131558512;
        public static int g1 = 2131558624;
        public static int h = 2131558437;
        public static int h0 = 2131558513;
        public static int h1 = 2131558625;
        public static int i = 2131558438;
        public static int i0 = 2131558514;
        public static int i1 = 2131558626;
        public static int j = 2131558439;
        public static int j0 = 2131558515;
        public static int j1 = 2131558627;
        public static int k = 2131558440;
        public static int k0 = 2131558516;
        public static int k1 = 2131558628;
        public static int l = 2131558441;
        public static int l0 = 2131558518;
        public static int l1 = 2131558629;
        public static int m = 2131558442;
        public static int m0 = 2131558577;
        public static int m1 = 2131558630;
        public static int n = 2131558443;
        public static int n0 = 2131558578;
        public static int n1 = 2131558631;
        public static int o = 2131558444;
        public static int o0 = 2131558579;
        public static int o1 = 2131558632;
        public static int p = 2131558445;
        public static int p0 = 2131558580;
        public static int p1 = 2131558633;
        public static int q = 2131558446;
        public static int q0 = 2131558582;
        public static int q1 = 2131558634;
        public static int r = 2131558447;
        public static int r0 = 2131558583;
        public static int r1 = 2131558635;
        public static int s = 2131558448;
        public static int s0 = 2131558584;
        public static int s1 = 2131558636;
        public static int t = 2131558449;
        public static int t0 = 2131558585;
        public static int t1 = 2131558637;
        public static int u = 2131558450;
        public static int u0 = 2131558586;
        public static int u1 = 2131558638;
        public static int v = 2131558451;
        public static int v0 = 2131558587;
        public static int v1 = 2131558639;
        public static int w = 2131558452;
        public static int w0 = 2131558588;
        public static int w1 = 2131558640;
        public static int x = 2131558470;
        public static int x0 = 2131558589;
        public static int x1 = 2131558641;
        public static int y = 2131558471;
        public static int y0 = 2131558590;
        public static int y1 = 2131558642;
        public static int z = 2131558472;
        public static int z0 = 2131558591;
        public static int z1 = 2131558643;
        public static int item_chat = 2131559680;
        public static int item_chat_footer = 2131559681;
        public static int item_chat_header = 2131559682;
        public static int item_chat_relation = 2131559683;
        public static int fragment_league_table = 2131560960;
        public static int sheet_season_picker = 2131560961;
        public static int activity_login = 2131560192;
        public static int activity_email_login = 2131560193;
        public static int activity_signup = 2131560194;
        public static int activity_reset_password = 2131560195;
        public static int activity_settings = 2131560196;
        public static int fragment_mine = 2131560197;
        public static int item_mine_profile = 2131560198;
        public static int item_mine_title = 2131560199;
        public static int item_mine_spacer = 2131560200;
        public static int item_mine_menu = 2131560201;
        public static int fragment_match_summary = 2131559936;
        public static int item_match_summary_home = 2131559937;
        public static int item_match_summary_away = 2131559938;
        public static int item_match_summary_last_matchup = 2131559939;
        public static int item_match_summary_title = 2131559940;
        public static int fragment_box_score = 2131559941;
        public static int item_box_score = 2131559942;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int a = 2131689480;
        public static int b = 2131689485;
        public static int c = 2131689486;
        public static int d = 2131689487;
        public static int e = 2131689488;
        public static int f = 2131689490;
        public static int g = 2131689492;
        public static int h = 2131689493;
        public static int i = 2131689494;
        public static int j = 2131689495;
        public static int k = 2131689499;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int a = 2131820544;

        private raw() {
        }
    }

    public static final class string {
        public static int A = 2131886348;
        public static int B = 2131886349;
        public static int C = 2131886350;
        public static int D = 2131886352;
        public static int E = 2131886353;
        public static int F = 2131886359;
        public static int a = 2131886111;
        public static int b = 2131886115;
        public static int c = 2131886117;
        public static int d = 2131886133;
        public static int e = 2131886137;
        public static int f = 2131886138;
        public static int g = 2131886140;
        public static int h = 2131886166;
        public static int i = 2131886167;
        public static int j = 2131886169;
        public static int k = 2131886179;
        public static int l = 2131886189;
        public static int m = 2131886191;
        public static int n = 2131886195;
        public static int o = 2131886207;
        public static int p = 2131886209;
        public static int q = 2131886227;
        public static int r = 2131886318;
        public static int s = 2131886319;
        public static int t = 2131886320;
        public static int u = 2131886323;
        public static int v = 2131886324;
        public static int w = 2131886332;
        public static int x = 2131886333;
        public static int y = 2131886339;
        public static int z = 2131886347;
        public static int cancel = 2131887360;
        public static int delete = 2131887361;
        public static int delete_chat_confirm = 2131887362;
        public static int follow = 2131887363;
        public static int followed = 2131887364;
        public static int recommend_title = 2131887365;
        public static int request_failed = 2131887366;
        public static int app_name = 2131887872;
        public static int mine_section_title = 2131887873;
        public static int feedback = 2131887874;
        public static int rate_us = 2131887875;
        public static int settings = 2131887876;
        public static int not_logged_in = 2131887877;

        private string() {
        }
    }

    public static final class style {
        public static int ActionBarTitle = 2131953408;
        public static int a = 2131952368;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] ActionBarView = {2130774016, 2130774017};
        public static int ActionBarView_leftButtonMode = 0;
        public static int ActionBarView_title = 1;
        public static int[] YSImageView = {2130774018, 2130774019, 2130774020, 2130774021, 2130774022};
        public static int YSImageView_borderColor = 0;
        public static int YSImageView_borderWidth = 1;
        public static int YSImageView_displayMode = 2;
        public static int YSImageView_ratio = 3;
        public static int YSImageView_roundedPixel = 4;

        private styleable() {
        }
    }

    public static final class xml {
        private xml() {
        }
    }

    private R() {
    }
}
