package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social sharing SDK (com.umeng.socialize, not served by any registry): the
 * shared entity a share listener is told about. The stand-in keeps nothing in it.
 */
public class SocializeEntity {
}
