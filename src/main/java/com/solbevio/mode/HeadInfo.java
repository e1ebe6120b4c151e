package com.solbevio.mode;

import java.io.Serializable;

/**
 * The account's head (avatar) record kept in preferences; log out stores an empty one.
 */
public class HeadInfo implements Serializable {
}
