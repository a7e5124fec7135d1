// Stand-in for the broadcast the engine receives through its tuner; see README.md.
package com.soldalio.cipl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the broadcast the native engine (CiplJni) receives through its tuner: a model file,
 * UTF-8, one TAB-separated record per line (the README lists the records). Lines of any other kind
 * are skipped, so a file that is no model reads as an empty one.
 */
class StubModel {

	static class Service {
		int kHz;
		int id; // place among the services of its multiplex, from 1
		String name;
		String lcn;
		String ca;
		List<String[]> events = new ArrayList<String[]>(); // start, end, title
	}

	List<String[]> devices = new ArrayList<String[]>(); // name, standard
	List<String[]> countries = new ArrayList<String[]>(); // name, code
	List<String[]> regions = new ArrayList<String[]>(); // country code, name, region id, kHz list
	List<Service> services = new ArrayList<Service>();
	long duration = 0;

	static StubModel read(String path) {
		StubModel m = new StubModel();
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return m;
		}
		List<String[]> events = new ArrayList<String[]>();
		for (String line : lines) {
			String[] f = line.split("\t");
			if (f[0].equals("device")) {
				m.devices.add(new String[] { f[1], f[2] });
			} else if (f[0].equals("country")) {
				m.countries.add(new String[] { f[1], f[2] });
			} else if (f[0].equals("region")) {
				m.regions.add(new String[] { f[1], f[2], f[3], f[4] });
			} else if (f[0].equals("service")) {
				Service s = new Service();
				s.kHz = Integer.parseInt(f[1]);
				s.id = m.servicesOn(s.kHz).size() + 1;
				s.name = f[2];
				s.lcn = f[3];
				s.ca = f[4];
				m.services.add(s);
			} else if (f[0].equals("event")) {
				events.add(f);
			} else if (f[0].equals("duration")) {
				m.duration = Long.parseLong(f[1]);
			}
		}
		for (String[] e : events) {
			for (Service s : m.services) {
				if (s.name.equals(e[1])) {
					s.events.add(new String[] { e[2], e[3], e[4] });
				}
			}
		}
		return m;
	}

	/** The service and event records of the given services, in the model's own format. */
	static List<String> lines(List<Service> services) {
		List<String> out = new ArrayList<String>();
		for (Service s : services) {
			out.add("service\t" + s.kHz + "\t" + s.name + "\t" + s.lcn + "\t" + s.ca);
			for (String[] e : s.events) {
				out.add("event\t" + s.name + "\t" + e[0] + "\t" + e[1] + "\t" + e[2]);
			}
		}
		return out;
	}

	List<Service> servicesOn(int kHz) {
		List<Service> out = new ArrayList<Service>();
		for (Service s : services) {
			if (s.kHz == kHz) {
				out.add(s);
			}
		}
		return out;
	}

	/** Every multiplex the model names, in kHz. */
	TreeSet<Integer> frequencies() {
		TreeSet<Integer> out = regionFrequencies(0, 0);
		for (Service s : services) {
			out.add(s.kHz);
		}
		return out;
	}

	/** Multiplexes of the country's region; 0 stands for every country or every region. */
	TreeSet<Integer> regionFrequencies(int country, int region) {
		TreeSet<Integer> out = new TreeSet<Integer>();
		for (String[] r : regions) {
			if ((country == 0 || Integer.parseInt(r[0]) == country)
					&& (region == 0 || Integer.parseInt(r[2]) == region)) {
				for (String kHz : r[3].split(",")) {
					out.add(Integer.parseInt(kHz.trim()));
				}
			}
		}
		return out;
	}
}
