package cn.rongcloud.rce.lib.log;

import io.rong.common.RLog;

/**
 * The library's log: d, i and e go to the IM SDK's log.
 */
public class RceLog extends RLog {
}
