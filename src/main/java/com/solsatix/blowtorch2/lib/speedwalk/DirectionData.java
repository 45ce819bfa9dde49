/*
 * One row of the Speedwalk Directions table: the direction letter typed in a speedwalk, the
 * command sent for it, and the command that walks it back.
 */
package com.solsatix.blowtorch2.lib.speedwalk;

public class DirectionData {

    private final String direction;
    private final String command;
    private final String reverse;

    public DirectionData(String direction, String command, String reverse) {
        this.direction = direction;
        this.command = command;
        this.reverse = reverse;
    }

    public String getDirection() {
        return direction;
    }

    public String getCommand() {
        return command;
    }

    public String getReverse() {
        return reverse;
    }
}
