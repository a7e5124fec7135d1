// Stand-in for the native media engine CiplJni: its command interpreter; see README.md.
package com.soldalio.cipl;

import com.soldalio.cipl.StubModel.Service;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the native media engine (CiplJni): answers the command strings the app sends from a
 * broadcast model (StubModel) and reports events to the registered callback synchronously on the
 * caller's thread. It renders no video and holds no licence: "show license" and "soldalio" are
 * refused and an opened device reports that it has no licence.
 */
class StubEngine {
	static final String MODEL_PROPERTY = "cipl.stub.model";
	static final String SERVICE_LIST = "services.tsv";
	static final String NO_LICENCE_FOR_DEVICE = "-2147483639";

	CiplCallback callback = null;
	private final StubModel model = StubModel.read(System.getProperty(MODEL_PROPERTY, "stubs/broadcast.tsv"));
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	private static class Session {
		List<Service> services = new ArrayList<Service>(); // in scan order
		Service current = null;
		StubModel source = null; // the opened device's or file's model
		boolean device = false;
		boolean playing = false;
		long position = 0;
		long since = 0;
		Map<String, String> values = new HashMap<String, String>();

		Session() {
			values.put("mute", "0");
		}
	}

	private static class Refused extends Exception {
		Refused(CiplError error) {
			super(error.errname());
		}
	}

	synchronized void createSession(String name) {
		sessions.put(name, new Session());
	}

	synchronized void destroySession(String name) {
		sessions.remove(name);
	}

	/** Runs one command; its events go out after the reply is made, outside the engine's lock. */
	String[] execute(String name, String command) {
		String sessionName = (name == null) ? "" : name;
		List<String[]> events = new ArrayList<String[]>();
		String[] reply;
		synchronized (this) {
			if (!sessions.containsKey(sessionName)) {
				sessions.put(sessionName, new Session());
			}
			String[] words = command.trim().split(" ", 2);
			try {
				reply = new String[] { "", run(sessions.get(sessionName), words[0],
						(words.length > 1) ? words[1] : "", events), "" };
			} catch (Refused e) {
				reply = new String[] { e.getMessage(), "", "" };
			} catch (IOException e) {
				reply = new String[] { CiplError.CI_EFAIL.errname(), "", "" };
			} catch (RuntimeException e) { // a missing, malformed or out-of-range argument
				reply = new String[] { CiplError.CI_EINVALIDARG.errname(), "", "" };
			}
		}
		for (String[] event : events) {
			if (callback != null) {
				callback.eventCallback(new String[] { sessionName, event[0], event[1] });
			}
		}
		return reply;
	}

	private String run(Session s, String verb, String arg, List<String[]> events) throws Refused, IOException {
		String[] args = arg.split(" ", 2);
		long now = System.currentTimeMillis();
		if (verb.equals("show")) {
			return show(s, args[0], (args.length > 1) ? args[1] : null);
		} else if (verb.equals("get")) {
			return get(s, arg, events);
		} else if (verb.equals("set")) {
			if (args[0].equals("position")) {
				s.position = Long.parseLong(args[1]);
				s.since = now;
			}
			s.values.put(args[0], args[1]);
		} else if (verb.equals("open") && args[0].equals("device")) {
			model.devices.get(Integer.parseInt(args[1]));
			s.source = model;
			s.device = true;
			events.add(new String[] { "CIPL_TVC_InitialEnd\t" + NO_LICENCE_FOR_DEVICE, "" });
		} else if (verb.equals("open") && args[0].equals("file")) {
			StubModel file = StubModel.read(unquote(args[1]));
			if (file.services.isEmpty()) {
				throw new Refused(CiplError.CI_EFAIL);
			}
			s.source = file;
			s.device = false;
			s.services = file.services;
			s.current = null;
			s.playing = false;
			s.position = 0;
			events.add(new String[] { "CIPL_TVC_InitialEnd\t0", "" });
		} else if (verb.equals("close")) {
			if (s.device) {
				events.add(new String[] { "CIPL_TVC_DeinitialEnd\t0", "" });
			}
			s.source = null;
			s.device = false;
			s.playing = false;
		} else if (verb.equals("select") && args[0].equals("service")) {
			int index = Integer.parseInt(args[1]);
			if (index != -1 && index != -2) { // -1 pauses the tuner, -2 closes it
				s.current = list(s).get(index);
				events.add(new String[] { "CIPL_TVC_ServiceChanged\t" + index, "" });
			}
		} else if (verb.equals("startscan")) {
			startScan(s, arg, events);
		} else if (verb.equals("storescan")) {
			File dir = new File(arg);
			dir.mkdirs();
			Files.write(new File(dir, SERVICE_LIST).toPath(), StubModel.lines(s.services), StandardCharsets.UTF_8);
		} else if (verb.equals("restorescan")) {
			s.services = StubModel.read(new File(arg, SERVICE_LIST).getPath()).services;
			s.current = null;
		} else if (verb.equals("load") && args[0].equals("preset")) {
			String[] countryRegion = args[1].split(" ");
			Collection<Integer> freqs = model.regionFrequencies(Integer.parseInt(countryRegion[0]), Integer.parseInt(countryRegion[1]));
			if (freqs.isEmpty()) {
				throw new Refused(CiplError.CI_EINVALIDARG);
			}
			s.services = new ArrayList<Service>();
			for (int kHz : freqs) {
				s.services.addAll(model.servicesOn(kHz));
			}
			s.current = null;
		} else if (verb.equals("play") || verb.equals("resume")) {
			s.position = position(s, now);
			s.since = now;
			s.playing = true;
		} else if (verb.equals("pause")) {
			s.position = position(s, now);
			s.playing = false;
		} else if (verb.equals("stop")) {
			s.position = 0;
			s.playing = false;
		} else if (verb.equals("thumbnail")) {
			events.add(new String[] { "CIPL_MSS_ThumbnailBmpMem\t0",
					thumbnail((s.current == null) ? 0x808080 : s.current.name.hashCode()) });
		} else if (verb.equals("soldalio")) {
			events.add(new String[] { "CIPL_SDK_LicenseFailed\t" + CiplError.CI_ELICENSE.errcode() + "\tNo licence", "" });
			throw new Refused(CiplError.CI_ELICENSE);
		}
		return "";
	}

	private String show(Session s, String what, String arg) throws Refused {
		StringBuilder out = new StringBuilder();
		if (what.equals("license")) {
			throw new Refused(CiplError.CI_ELICENSE);
		} else if (what.equals("device")) {
			for (int i = 0; i < model.devices.size(); i++) {
				out.append(i).append('\t').append(model.devices.get(i)[0]).append("\t\t\t")
						.append(model.devices.get(i)[1]).append('\n');
			}
		} else if (what.equals("country")) {
			for (String[] c : model.countries) {
				out.append(c[0]).append('\t').append(c[1]).append('\n');
			}
		} else if (what.equals("region")) {
			for (String[] r : model.regions) {
				if (r[0].equals(arg)) {
					out.append(r[1]).append('\t').append(r[2]).append('\n');
				}
			}
			if (out.length() == 0) {
				throw new Refused(CiplError.CI_EINVALIDARG);
			}
		} else if (what.equals("service")) {
			List<Service> list = list(s);
			for (int i = 0; i < list.size(); i++) {
				if (arg == null || i == Integer.parseInt(arg)) {
					Service service = list.get(i);
					out.append(i).append('\t').append(service.name).append("\t\t\t0/").append(service.id).append('/')
							.append(service.kHz).append("\t\t").append(service.ca).append('\t').append(service.lcn).append('\n');
				}
			}
			if (arg != null && out.length() == 0) {
				throw new Refused(CiplError.CI_EINVALIDARG);
			}
		} else if (what.equals("program") || what.equals("programpresent")) {
			Calendar day = Calendar.getInstance();
			long now = day.getTimeInMillis();
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
			for (String[] e : list(s).get(Integer.parseInt(arg)).events) {
				long start = day.getTimeInMillis() + minutes(e[0]) * 60000L;
				long end = day.getTimeInMillis() + minutes(e[1]) * 60000L;
				if (end <= start) {
					end += 24 * 3600000L;
				}
				if (what.equals("program") || (start <= now && now < end)) {
					out.append(e[2]).append("\t\t").append(format.format(new Date(start))).append('\t')
							.append(format.format(new Date(end))).append('\n');
				}
			}
		}
		return out.toString();
	}

	private String get(Session s, String what, List<String[]> events) throws Refused {
		long now = System.currentTimeMillis();
		if (what.equals("origin")) {
			return s.device ? "living" : "";
		} else if (what.equals("nservice")) {
			return String.valueOf(s.services.size());
		} else if (what.equals("cservice")) {
			return String.valueOf(list(s).indexOf(s.current));
		} else if (what.equals("duration")) {
			return String.valueOf(duration(s));
		} else if (what.equals("position")) {
			long position = position(s, now);
			if (s.playing && duration(s) > 0 && position >= duration(s)) {
				s.position = position;
				s.playing = false;
				events.add(new String[] { "CIPL_MPL_CurrFileEOF\t0", "" });
			}
			return String.valueOf(position);
		} else if (what.equals("videoinfo")) {
			return ""; // no video is decoded
		} else if (!s.values.containsKey(what)) {
			throw new Refused(CiplError.CI_EINVALIDARG);
		}
		return s.values.get(what);
	}

	/** Scans the multiplexes a startscan names; the services found replace the session's list. */
	private void startScan(Session s, String arg, List<String[]> events) throws IOException {
		String[] args = arg.split(" ");
		StubModel from = model;
		Collection<Integer> freqs = model.frequencies();
		if (args[0].equals("file")) {
			from = StubModel.read(unquote(arg.substring(5)));
			freqs = from.frequencies();
		} else if (args[0].equals("region")) {
			freqs = model.regionFrequencies(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		} else if (Integer.parseInt(args[0]) >= 10000) {
			// "<start kHz> <end kHz> <bandwidth kHz>"; a small first number is a cable profile
			// ("2 69 6000000") that scans every multiplex
			freqs = model.frequencies().subSet(Integer.parseInt(args[0]), true, Integer.parseInt(args[1]), true);
			if (freqs.isEmpty()) {
				freqs = Collections.singleton(Integer.parseInt(args[0]));
			}
		}
		s.services = new ArrayList<Service>();
		s.current = null;
		int step = 0;
		for (int kHz : freqs) {
			List<Service> found = from.servicesOn(kHz);
			s.services.addAll(found);
			String cache = s.values.get("syscachepath");
			if (!found.isEmpty() && cache != null) {
				File epg = new File(cache, "EPG");
				epg.mkdirs();
				Files.write(new File(epg, String.valueOf(kHz)).toPath(), StubModel.lines(found), StandardCharsets.UTF_8);
			}
			step++;
			events.add(new String[] { "CIPL_TVC_ScanProgress\t" + (found.isEmpty() ? 1 : 0),
					(step * 100 / freqs.size()) + "\t" + kHz + "\t" + s.services.size() + "\t" + found.size()
							+ "\t" + (found.isEmpty() ? "Unlocked" : "Locked") });
		}
		events.add(new String[] { "CIPL_TVC_ScanEnd\t0", "" });
	}

	/** The session's services in the order "set servicesort" asks for (LCN, NAME; else as scanned). */
	private static List<Service> list(Session s) {
		List<Service> list = new ArrayList<Service>(s.services);
		String sort = s.values.get("servicesort");
		if ("NAME".equalsIgnoreCase(sort)) {
			Collections.sort(list, new Comparator<Service>() {
				public int compare(Service x, Service y) {
					return x.name.compareToIgnoreCase(y.name);
				}
			});
		} else if ("LCN".equalsIgnoreCase(sort)) {
			Collections.sort(list, new Comparator<Service>() {
				public int compare(Service x, Service y) {
					return Long.compare(lcn(x.lcn), lcn(y.lcn));
				}
			});
		}
		return list;
	}

	/** "7" or "7.1" as one number that sorts by major, then minor; no number sorts last. */
	private static long lcn(String lcn) {
		String[] parts = (lcn + ".0").split("\\.");
		try {
			return Long.parseLong(parts[0]) * 100000 + Long.parseLong(parts[1]);
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}

	private static long minutes(String hhmm) {
		String[] parts = hhmm.split(":");
		return Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1]);
	}

	/** An opened file plays for its model's duration; a device has none. */
	private static long duration(Session s) {
		return (s.source == null || s.device) ? 0 : s.source.duration;
	}

	private static long position(Session s, long now) {
		long position = s.playing ? s.position + now - s.since : s.position;
		return (duration(s) > 0) ? Math.min(position, duration(s)) : position;
	}

	private static String unquote(String path) {
		return path.trim().replace("\"", "");
	}

	/** A 2x2 24-bit BMP of one colour, Base64 without line breaks. */
	private static String thumbnail(int rgb) {
		ByteBuffer bmp = ByteBuffer.allocate(70).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(70).putInt(0).putInt(54);
		bmp.putInt(40).putInt(2).putInt(2).putShort((short) 1).putShort((short) 24).putInt(0).putInt(16);
		bmp.putInt(0).putInt(0).putInt(0).putInt(0);
		for (int i = 0; i < 2; i++) {
			bmp.put((byte) rgb).put((byte) (rgb >> 8)).put((byte) (rgb >> 16));
			bmp.put((byte) rgb).put((byte) (rgb >> 8)).put((byte) (rgb >> 16)).putShort((short) 0);
		}
		return Base64.getEncoder().encodeToString(bmp.array());
	}
}
