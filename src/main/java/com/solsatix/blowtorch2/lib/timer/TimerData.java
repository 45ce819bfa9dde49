/*
 * One timer of a plugin's settings: its name, length in seconds, time left, whether it repeats
 * and runs, and the responders it fires.
 */
package com.solsatix.blowtorch2.lib.timer;

import com.solsatix.blowtorch2.lib.responder.script.ScriptResponder;

import java.util.ArrayList;
import java.util.List;

public class TimerData {

	private String name;
	private int seconds;
	private int remainingTime;
	private boolean repeat;
	private boolean playing;
	private final List<ScriptResponder> responders = new ArrayList<ScriptResponder>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public void setRemainingTime(int remainingTime) {
		this.remainingTime = remainingTime;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public List<ScriptResponder> getResponders() {
		return responders;
	}
}
