// Stand-in for the MSA OAID SDK (com.bun.miitmdid): the listener of MdidSdkHelper.InitSdk.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier supplier);
}
