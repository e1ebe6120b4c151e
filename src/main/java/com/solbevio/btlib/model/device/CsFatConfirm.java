package com.solbevio.btlib.model.device;

/**
 * A scale's request to confirm whose reading it is (OnCsBtBusinessListerner.matchUserMsg).
 */
public class CsFatConfirm {
}
