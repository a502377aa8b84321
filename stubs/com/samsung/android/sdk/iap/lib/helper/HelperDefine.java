// Stand-in for the Samsung IAP SDK's HelperDefine: the operation modes an IapHelper runs in.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {

    public enum OperationMode {
        OPERATION_MODE_TEST,
        OPERATION_MODE_PRODUCTION
    }

}
