// Stand-in for the ONE store IAP SDK's IapResult: the code and description of a failed request.
package com.onestore.iap.api;

public class IapResult {

    private final int code;
    private final String description;

    public IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "IapResult{code=" + code + ", description=" + description + "}";
    }

}
