// Stands in for the native library "civerification" (libciverification.so): a Robolectric shadow
// of CiVerificationContainer's natives. Signatures are a SHA-256 digest of the fields given, the
// CPU info is the Serial line of /proc/cpuinfo (or empty), the device-register version is 1.1 and
// the SMS version 1.0, and verifyRegCode always refuses.
package com.soldalio.verificationlibrary;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CiVerificationContainer.class)
public class ShadowCiVerificationContainer {

	@Implementation
	protected int verifyRegCode(DeviceInfo info, String regCode) {
		return InternalDefines.ErrorCode_RegisterCodeVerificationFailure;
	}

	@Implementation
	protected byte[] genSignature(DeviceInfo info) {
		return digest(info.oemId, info.dongleId, info.deviceId, info.serialNum, info.macAddr, info.androidId,
				info.model, info.cpuSerial, info.time, info.regCode, info.token, info.location);
	}

	@Implementation
	protected byte[] getCpuInfo() {
		String serial = "";
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Serial") && line.indexOf(':') > 0) {
					serial = line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (IOException e) {
			// no /proc/cpuinfo: empty
		}
		return serial.getBytes(StandardCharsets.UTF_8);
	}

	@Implementation
	protected byte[] genSmsSignature(SmsRequestDataInfo info) {
		return digest(info.oemId, info.phoneNumber, info.time, info.smsCode, info.location, info.tunerType);
	}

	@Implementation
	protected int getMajorVersion(int versionType) {
		return 1;
	}

	@Implementation
	protected int getMinorVersion(int versionType) {
		return versionType == 0 ? 1 : 0;
	}

	@Implementation
	protected byte[] genVersionCheckSignature(VersionCheckDataInfo info) {
		return digest(info.oemId, info.appId, info.time, info.location);
	}

	private static byte[] digest(String... fields) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			for (String field : fields) {
				md.update((field + "\n").getBytes(StandardCharsets.UTF_8));
			}
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
