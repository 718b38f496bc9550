/*
 * Runs the subclass's run() on a new worker thread and refuses to start another while the previous
 * one is still alive.
 */
package app.talralor;

/**
 * 后台任务基类
 *
 */
public abstract class BackgroundTask implements Runnable {

    private Thread worker;

    public boolean start() {

        if (worker != null && worker.isAlive()) return false;

        this.worker = new Thread(this);
        worker.start();

        return true;
    }
}
