package com.brivonia.app.web.innerjs;

/**
 * Posted on the EventBus when a page's jumpRead (or a task card) asks for the reading tab; the main
 * screen shows Home.
 */
public class JumpReadEvent {
}
