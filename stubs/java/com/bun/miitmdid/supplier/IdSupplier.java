// Stand-in for the MSA OAID SDK (com.bun.miitmdid): the supplier of the device's OAID.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
