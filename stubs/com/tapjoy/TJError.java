// Stand-in for the Tapjoy SDK's TJError: why a placement request failed. The stand-in never fails one.
package com.tapjoy;

public class TJError {
}
