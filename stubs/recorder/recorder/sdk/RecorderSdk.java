package recorder.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the recorders and their network SDK, which cannot be had here. A run places a
 * recorder at an address and port with its user, password and channel count; a login succeeds
 * only there with those. Each recorder keeps every channel's week (7 x 48 half-hour bytes, low
 * bits: 1 normal, 2 motion, 4 alarm) and the push token bound to it. All in memory.
 */
public class RecorderSdk {

	static class Recorder {
		String address;
		int port;
		String user;
		String password;
		byte[][][] weeks;
		String pushToken;
	}

	private static final List<Recorder> recorders = new ArrayList<Recorder>();

	/** Places a recorder (replacing one at the same address and port); returns its handle. */
	public static synchronized int place(String address, int port, String user, String password, int channels) {
		Recorder old = find(address, port);
		Recorder r = new Recorder();
		r.address = address;
		r.port = port;
		r.user = user;
		r.password = password;
		r.weeks = new byte[channels][7][48];
		if (old == null) {
			recorders.add(r);
		} else {
			recorders.set(recorders.indexOf(old), r);
		}
		return recorders.indexOf(r) + 1;
	}

	public static synchronized void clear() {
		recorders.clear();
	}

	private static Recorder find(String address, int port) {
		for (Recorder r : recorders) {
			if (r.address.equals(address) && r.port == port) {
				return r;
			}
		}
		return null;
	}

	private static Recorder get(int handle) {
		return handle > 0 && handle <= recorders.size() ? recorders.get(handle - 1) : null;
	}

	/** The recorder's handle, or -1 when nothing answers there or the user or password is wrong. */
	public static synchronized int login(String address, int port, String user, String password) {
		Recorder r = find(address, port);
		if (r == null || !r.user.equals(user) || !r.password.equals(password)) {
			return -1;
		}
		return recorders.indexOf(r) + 1;
	}

	public static synchronized int getChannelNum(int handle) {
		return get(handle).weeks.length;
	}

	/** A MAC address made from the recorder's place. */
	public static synchronized String getMacAddr(int handle) {
		int h = (get(handle).address + ":" + get(handle).port).hashCode();
		return String.format("00:1A:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
	}

	public static synchronized String getPushId(int handle) {
		return getMacAddr(handle).replace(":", "");
	}

	/** A copy of the channel's week, or null for an unknown handle or channel. */
	public static synchronized byte[][] readSchedule(int handle, int channel) {
		Recorder r = get(handle);
		if (r == null || channel < 0 || channel >= r.weeks.length) {
			return null;
		}
		byte[][] week = new byte[7][];
		for (int d = 0; d < 7; d++) {
			week[d] = r.weeks[channel][d].clone();
		}
		return week;
	}

	public static synchronized boolean writeSchedule(int handle, int channel, byte[][] week) {
		Recorder r = get(handle);
		if (r == null || channel < 0 || channel >= r.weeks.length || week.length != 7) {
			return false;
		}
		for (int d = 0; d < 7; d++) {
			r.weeks[channel][d] = week[d].clone();
		}
		return true;
	}

	public static synchronized boolean bindPush(int handle, String token) {
		Recorder r = get(handle);
		if (r == null || token == null || token.isEmpty()) {
			return false;
		}
		r.pushToken = token;
		return true;
	}

	/** Unbinding works only for the token that is bound. */
	public static synchronized boolean unbindPush(int handle, String token) {
		Recorder r = get(handle);
		if (r == null || r.pushToken == null || !r.pushToken.equals(token)) {
			return false;
		}
		r.pushToken = null;
		return true;
	}

	public static synchronized String getPushToken(int handle) {
		return get(handle).pushToken;
	}
}
