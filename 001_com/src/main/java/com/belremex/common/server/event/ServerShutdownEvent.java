/*
 * AsyncEvent subclass with no members of its own, built through its parent's no-argument
 * constructor.
 */
package com.belremex.common.server.event;

import com.belremex.common.event.AsyncEvent;

public class ServerShutdownEvent extends AsyncEvent
{

}
