// Stand-in for the MSA device-identifier SDK's id holder.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
