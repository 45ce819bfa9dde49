/*
 * Builds and validates one-shot timer records. rejection returns the first problem found with a
 * requested name, duration, function and the existing timers map, or null when there is none.
 * wholeSeconds turns a double into an Integer only when it is finite, integral and within int
 * range. create builds the stopped, non-repeating TimerData.
 */
package com.solsatix.blowtorch2.lib.timer;

import com.solsatix.blowtorch2.lib.responder.script.ScriptResponder;

import java.util.Map;

public final class TimerCreate {
	private TimerCreate() {
	}

	/**
	 * create does no validation itself; a null function leaves the responder list untouched.
	 */
	public static TimerData create(String name, int seconds, String function) {
		TimerData data = new TimerData();
		data.setName(name);
		data.setSeconds(seconds);
		data.setRemainingTime(seconds);
		data.setRepeat(false);
		data.setPlaying(false);
		if (function != null) {
			ScriptResponder responder = new ScriptResponder();
			responder.setFunction(function);
			data.getResponders().add(responder);
		}
		return data;
	}

	/**
	 * Checks run in this order and the first failure is returned, so a null seconds is reported
	 * before any duplicate-name check.
	 */
	public static String rejection(String name, Integer seconds, String function, Map<String, TimerData> timers) {
		if (name == null || name.length() == 0) {
			return "name is empty";
		}
		if (seconds == null) {
			return "seconds must be a whole number";
		}
		if (seconds <= 0) {
			return "duration must be more than zero seconds";
		}
		if (function != null && function.length() == 0) {
			return "function name is empty";
		}
		if (timers != null && timers.containsKey(name)) {
			return "\"" + name + "\" exists already";
		}
		return null;
	}

	public static Integer wholeSeconds(double seconds) {
		if (Double.isNaN(seconds) || Double.isInfinite(seconds)) {
			return null;
		}
		// For example, 2.5 differs from its rint of 2.0 and yields null, while 3.0 passes.
		if (seconds != Math.rint(seconds)) {
			return null;
		}
		// Checked before the cast so that out-of-range values such as 3e9 give null instead of
		// being clamped.
		if (seconds < Integer.MIN_VALUE || seconds > Integer.MAX_VALUE) {
			return null;
		}
		return (int) seconds;
	}
}
