/*
 * Subclasses the push SDK's PushService without changes, giving the app its own service class.
 */
package com.calmevex.student4.getui;

import com.igexin.sdk.PushService;

public class PandaPushService extends PushService
{
}
