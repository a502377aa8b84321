// Stand-in for the Naver PLUG SDK's PlugError: an error from the PLUG API (type only).
package com.naver.plug.core.api;

public class PlugError {
}
