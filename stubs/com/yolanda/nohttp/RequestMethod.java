// Stand-in for NoHttp 1.x (com.yolanda.nohttp.RequestMethod): the HTTP methods the plug-in uses.
package com.yolanda.nohttp;

public enum RequestMethod {
	POST
}
