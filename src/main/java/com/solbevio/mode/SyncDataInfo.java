/*
 * Serializable sync marker for one account and role. start_time and last_sync_time are numbers
 * rather than the text times the other records use, and role_id is a long.
 */
package com.solbevio.mode;

import java.io.Serializable;

public class SyncDataInfo implements Serializable {
    private int account_id;
    /**
     * WeightEntity and RoleInfo hold role ids as int, so copying from here needs a narrowing cast.
     */
    private long role_id;
    private long start_time;
    private long last_sync_time;

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public long getRole_id() {
        return role_id;
    }

    public void setRole_id(long role_id) {
        this.role_id = role_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getLast_sync_time() {
        return last_sync_time;
    }

    public void setLast_sync_time(long last_sync_time) {
        this.last_sync_time = last_sync_time;
    }
}
