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
		StubModel model = new StubModel();
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return model;
		}
		List<String[]> events = new ArrayList<String[]>();
		for (String line : lines) {
			String[] fields = line.split("\t");
			if (fields[0].equals("device")) {
				model.devices.add(new String[] { fields[1], fields[2] });
			} else if (fields[0].equals("country")) {
				model.countries.add(new String[] { fields[1], fields[2] });
			} else if (fields[0].equals("region")) {
				model.regions.add(new String[] { fields[1], fields[2], fields[3], fields[4] });
			} else if (fields[0].equals("service")) {
				Service s = new Service();
				s.kHz = Integer.parseInt(fields[1]);
				s.id = model.servicesOn(s.kHz).size() + 1;
				s.name = fields[2];
				s.lcn = fields[3];
				s.ca = fields[4];
				model.services.add(s);
			} else if (fields[0].equals("event")) {
				events.add(fields);
			} else if (fields[0].equals("duration")) {
				model.duration = Long.parseLong(fields[1]);
			}
		}
		for (String[] e : events) {
			for (Service s : model.services) {
				if (s.name.equals(e[1])) {
					s.events.add(new String[] { e[2], e[3], e[4] });
				}
			}
		}
		return model;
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
