// Stand-in for the Getui command result (type only: the stand-in sends no command results).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
