/*
 * Contract for components that start, stop, pause, refresh and report readiness.
 */
package app.news;

public interface Lifecycle {

    void start();

    void stop();

    void pause();

    boolean isReady();

    void refresh();
}
