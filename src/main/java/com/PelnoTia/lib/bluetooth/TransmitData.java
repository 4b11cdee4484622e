/*
 * Builds every frame the app writes to the pedometer. frame places each field in one byte from [1]
 * on, and checkSum fills [15]. ResolveData uses the same checkSum to accept the pedometer's
 * frames, so both directions share one rule.
 */
package com.PelnoTia.lib.bluetooth;

/**
 * Builds the 16-byte frames that the app writes to the pedometer: [0] the code, [1..14] the
 * fields, [15] the low 8 bits of the sum of [0..14].
 */
public class TransmitData {
	/** The daily goal in steps, as the pedometer last told it or the settings saved it; 0 unknown. */
	public static int setDataGoald;

	/** A command without fields, such as 0x48 start, 10 stop, 9 next totals, 75 read the goal. */
	public static byte[] sendData(int code) {
		return frame(code);
	}

	/** Asks for day dataCmd (days back from today) with code 0x43, 0x07 or 0x08. */
	public static byte[] readSomedayData(byte code, byte dataCmd) {
		return frame(code, dataCmd);
	}

	/** One frame: each field fills one byte, from [1] on. */
	public static byte[] frame(int code, int... fields) {
		byte[] data = new byte[16];
		data[0] = (byte) code;
		for (int i = 0; i < fields.length; i++) {
			// Each field is cast to a byte, so only its low 8 bits are kept, and callers split
			// wider numbers themselves. A 15th field lands in [15] and the checksum then
			// overwrites it; a 16th throws ArrayIndexOutOfBoundsException.
			data[i + 1] = (byte) fields[i];
		}
		data[15] = checkSum(data);
		return data;
	}

	/** The low 8 bits of the sum of the bytes before the last. */
	public static byte checkSum(byte[] data) {
		int sum = 0;
		for (int i = 0; i < data.length - 1; i++) {
			// The bytes are signed, but the low 8 bits of the sum are unchanged, since 0xFF adds
			// -1 instead of 255, which differs by 256.
			sum += data[i];
		}
		return (byte) sum;
	}
}
