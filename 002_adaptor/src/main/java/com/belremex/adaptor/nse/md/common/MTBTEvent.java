/*
 * Mutable holder for one DatagramPacket; set and setDatagramPacket both replace the same field.
 */
package com.belremex.adaptor.nse.md.common;

import java.net.DatagramPacket;

public class MTBTEvent {

    private DatagramPacket datagramPacket;

    public void set(DatagramPacket datagramPacket) {
        this.datagramPacket = datagramPacket;
    }

    public DatagramPacket getDatagramPacket() {
        return datagramPacket;
    }

    public void setDatagramPacket(DatagramPacket datagramPacket) {
        this.datagramPacket = datagramPacket;
    }
}
