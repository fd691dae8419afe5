package com.zentafen.library.entity;

/**
 * Event that asks the open activities to finish, all of them or all but the one whose simple
 * class name is kept.
 */
public class ActivityFinish {
    private final boolean finish;
    private final String keepSimpleName;

    public ActivityFinish(boolean finish) {
        this(finish, null);
    }

    public ActivityFinish(boolean finish, String keepSimpleName) {
        this.finish = finish;
        this.keepSimpleName = keepSimpleName;
    }

    public boolean isFinish() {
        return finish;
    }

    public String getKeepSimpleName() {
        return keepSimpleName;
    }
}
