// Stand-in for the ONE store IAP SDK's IapEnum: the product types, with the text the API passes.
package com.onestore.iap.api;

public class IapEnum {

    public enum ProductType {
        IN_APP("inapp");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

}
