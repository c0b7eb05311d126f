// Stand-in for ByteDance AppLog: the basic data AppLog hands its event handlers with each event
// (nothing here reads it).
package com.bytedance.applog.event;

public class EventBasicData {
}
