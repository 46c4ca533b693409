/*
 * Stand-in for Nokia's com.nokia.mid.ui.DeviceControl: the vibrator is a device, so a request
 * is only printed to standard output.
 */
package com.nokia.mid.ui;

public final class DeviceControl
{

	public static void startVibra(int freq, long duration)
	{
		System.out.println("DeviceControl.startVibra(" + freq + ", " + duration + ")");
	}

}
