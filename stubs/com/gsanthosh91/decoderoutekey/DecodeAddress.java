// Stand-in for the decoderoutekey library's DecodeAddress: the label of one end of a route.
package com.gsanthosh91.decoderoutekey;

public class DecodeAddress {
    public final String address;
    public final String time;

    public DecodeAddress(String address, String time) {
        this.address = address;
        this.time = time;
    }

    public String label() {
        return time == null ? address : address + " (" + time + ")";
    }
}
