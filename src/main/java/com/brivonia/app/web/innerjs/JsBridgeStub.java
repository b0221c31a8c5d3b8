package com.brivonia.app.web.innerjs;

public class JsBridgeStub {
}
