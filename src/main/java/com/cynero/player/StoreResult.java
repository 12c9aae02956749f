/*
 * Fixed int codes 0 through 3, one for each store result outcome a caller can report.
 */
package com.cynero.player;

public class StoreResult
{
    public final static int STORE_RESULT_SUBSCRIBED = 0;
    public final static int STORE_RESULT_ALREADY_SUBSCRIBED = 1;
    public final static int STORE_RESULT_ABANDONED = 2;
    public final static int STORE_RESULT_PROCESS_ERROR = 3;
}
