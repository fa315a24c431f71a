package com.rabbit.gbd.graphics.action;

/**
 * Stand-in for the engine's fade listener.
 */
public interface OnActionCompleted {
    void fadeInCompleted();

    void fadeOutCompleted();
}
