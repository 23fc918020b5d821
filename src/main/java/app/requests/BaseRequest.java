/*
 * Base for requests; each instance carries a result listener and its own new Scheduler.
 */
package app.requests;

import app.scheduling.Scheduler;

public abstract class BaseRequest {

    public ResultListener listener;
    public final Scheduler scheduler = new Scheduler();

}
