/*
 * Lazily builds two shared thread pools sized from the CPU core count that countCpuCores reads
 * from /proc/cpuinfo. networkExecutor serves request work, such as ConfigManager and
 * OperatorManager fetches, and backgroundExecutor serves other tasks.
 */
package app.core;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutors {
    public static AppExecutors instance;

    public ThreadPoolExecutor networkExecutor;
    public ThreadPoolExecutor backgroundExecutor;

    public AppExecutors() {
        // With 4 counted cores, the network pool keeps 16 core threads (maximum 24) and the
        // background pool keeps 4 (maximum 20). Both queues are unbounded, so once the core
        // threads are busy, new tasks wait in the queue.
        int cpuCores = countCpuCores();
        this.networkExecutor = new ThreadPoolExecutor(cpuCores * 4, cpuCores * 6, 60 * 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        this.backgroundExecutor = new ThreadPoolExecutor(cpuCores, 20, 60 * 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    /**
     * Counts every line of /proc/cpuinfo that contains "processor". If the file cannot be read, it
     * prints the stack trace and returns 2.
     */
    public int countCpuCores() {
        try {
            int coreCount = 0;
            File file = new File("/proc/cpuinfo");
            Scanner scanner = new Scanner(file);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.contains("processor")) {
                    coreCount++;
                }
            }
            // 关闭Scanner对象
            scanner.close();
            return coreCount;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 2;
    }
}
