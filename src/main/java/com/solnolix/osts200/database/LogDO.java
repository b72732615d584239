package com.solnolix.osts200.database;

/** One stored day log as "minute#value,minute#value". */
public class LogDO {
    private String slState;

    public String getSlState() { return slState; }
}
