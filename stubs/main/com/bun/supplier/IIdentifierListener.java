// Stand-in for the MSA device-identifier SDK's listener: told when the ids are known.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
