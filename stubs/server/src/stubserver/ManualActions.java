package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in server's owner's manuals: the list of books and their PDF files, served in byte ranges. */
final class ManualActions {

	static void register(StubServer s) {
		Store store = s.store;
		JSONArray manuals = store.seed.optJSONArray("manuals");

		// The books of a verified owner, each as [name, PDF address, size in MB rounded up to 0.01].
		s.on("service/userbook", f -> {
			JSONObject u = store.user(f.get("uid"));
			if (u == null) {
				return StubServer.fail(1404, "请重新登录");
			}
			if (!"1".equals(u.optString("isCarowner"))) {
				return StubServer.fail(3404, "车主认证后才能查看手册");
			}
			JSONObject books = new JSONObject();
			for (int i = 0; i < manuals.length(); i++) {
				JSONObject m = manuals.getJSONObject(i);
				books.put("b" + (i + 1), new JSONArray().put(m.getString("name")).put(s.url("/manuals/" + m.getString("file")))
						.put(Math.ceil(pdf(m).length / 10485.76) / 100));
			}
			return StubServer.ok(books);
		});

		// A book's PDF; "Range: bytes=a-b" (or "a-") gets 206 with exactly those bytes.
		s.raw("/manuals/", ex -> {
			String file = ex.getRequestURI().getPath().substring("/manuals/".length());
			byte[] body = null;
			for (int i = 0; i < manuals.length(); i++) {
				if (manuals.optJSONObject(i).optString("file").equals(file)) {
					body = pdf(manuals.optJSONObject(i));
				}
			}
			String range = ex.getRequestHeaders().getFirst("Range");
			int status = 200;
			if (body == null) {
				status = 404;
				body = new byte[0];
			} else if (range != null && range.startsWith("bytes=")) {
				String[] ends = range.substring(6).split("-", -1);
				int from = Integer.parseInt(ends[0]);
				int to = ends[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
				status = 206;
				body = Arrays.copyOfRange(body, from, to + 1);
			}
			ex.getResponseHeaders().set("Content-Type", "application/pdf");
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
	}

	/** A plain PDF of the manual: one page per entry of "pages", each with the title and that line. */
	static byte[] pdf(JSONObject manual) {
		JSONArray pages = manual.optJSONArray("pages");
		int n = pages.length();
		String[] objs = new String[3 + 2 * n];
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < n; i++) {
			String text = "BT /F1 20 Tf 72 760 Td (" + esc(manual.optString("title")) + ") Tj 0 -40 Td /F1 14 Tf ("
					+ esc(pages.optString(i)) + ") Tj ET";
			objs[3 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>";
			objs[4 + 2 * i] = "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream";
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objs[0] = "<< /Type /Catalog /Pages 2 0 R >>";
		objs[1] = "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + n + " >>";
		objs[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", out.size()));
			write(out, (i + 1) + " 0 obj\n" + objs[i] + "\nendobj\n");
		}
		int start = out.size();
		write(out, xref + "trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
		return out.toByteArray();
	}

	private static String esc(String s) {
		return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}

	private static void write(ByteArrayOutputStream out, String s) {
		out.write(s.getBytes(StandardCharsets.ISO_8859_1), 0, s.length());
	}
}
