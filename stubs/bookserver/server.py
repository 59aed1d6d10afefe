#!/usr/bin/env python3
# Stand-in for the app's OPDS book server (com.dalterel.Api.Api: "http://" + R.string.serverAddress + "/").
# The real server cannot be had; this one answers every feed and API the app calls, computed from
# catalog.json (beside this file) and the request. Python 3 standard library only.
# Start from the repo root:  python3 stubs/bookserver/server.py [port]   (or BOOKSERVER_PORT=...; default 8089)
import base64, hashlib, io, json, math, os, re, struct, sys, threading, zipfile, zlib
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, unquote, urlencode, urlsplit
from xml.sax.saxutils import escape, quoteattr

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "catalog.json"), encoding="utf-8") as f:
	CAT = json.load(f)
BOOKS = CAT["books"]
BY_ID = {b["id"]: b for b in BOOKS}
BY_SAMPLE = {b["sampleBookPackageID"]: b for b in BOOKS if b.get("sampleBookPackageID")}
CATS = {c["id"]: c for c in CAT["categories"]}
NS = ('xmlns="http://www.w3.org/2005/Atom" xmlns:dalterel="http://dalterel.com/" '
	'xmlns:opds="http://opds-spec.org/" xmlns:dc="http://purl.org/dc/elements/1.1/"')
UPDATED = "2014-06-01T10:00:00Z"

# Counters and ratings live in memory only; they start from the catalog values.
LOCK = threading.Lock()
STATE = {b["id"]: {k: b.get(k, 0) for k in ("read_count", "view_count", "download_count", "star_rate", "rate_count")} for b in BOOKS}
for s in STATE.values():
	s["sample_download_count"] = 0
COUPON_USED = {}	# (device_id, code) -> True
PURCHASED = {}		# device_id -> [book ids] (filled by coupons only; nothing is ever bought here)

# ---------- placeholder PNGs: one solid background and one solid shape, colours from the key ----------
SIZES = {"cover": (120, 160), "cover_small": (60, 80), "thumb": (90, 120), "thumb_small": (45, 60),
	"preview": (160, 120), "preview_small": (80, 60), "pad": (640, 200), "phone": (320, 100),
	"small": (160, 50), "large": (960, 300), "cat_pad": (200, 200), "cat_phone": (120, 120),
	"cat_small": (80, 80), "page": (96, 128), "bar": (320, 40)}

@lru_cache(maxsize=256)
def png(w, h, key):
	d = hashlib.md5(key.encode("utf-8")).digest()
	bg = bytes(64 + c % 160 for c in d[0:3])
	fg = bytes(255 - c for c in bg)
	shape, r = d[3] % 4, min(w, h) * 0.3
	cx, cy = w / 2, h / 2
	def half_width(yc):	# the shape is one horizontal span per row
		dy = abs(yc - cy)
		if dy > r: return -1
		return (r, (r * r - dy * dy) ** .5, (yc - cy + r) / 2, r - dy)[shape]	# square, circle, triangle, diamond
	rows = []
	for y in range(h):
		hw = half_width(y + .5)
		x0, x1 = (max(0, math.ceil(cx - hw - .5)), min(w, math.floor(cx + hw - .5) + 1)) if hw >= 0 else (0, 0)
		rows.append(b"\0" + b"\0" * x0 + b"\1" * max(0, x1 - x0) + b"\0" * (w - max(x0, x1)))
	raw = b"".join(rows)
	def chunk(t, data):
		return struct.pack(">I", len(data)) + t + data + struct.pack(">I", zlib.crc32(t + data) & 0xffffffff)
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
		+ chunk(b"PLTE", bg + fg) + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

# ---------- book zips in the on-disk layout the app unpacks into <ext>/Dalterel/<pkg>/<id>/ ----------
def plist(o):
	if isinstance(o, dict):
		return "<dict>" + "".join("<key>%s</key>%s" % (escape(k), plist(v)) for k, v in o.items()) + "</dict>"
	if isinstance(o, list):
		return "<array>" + "".join(plist(v) for v in o) + "</array>"
	if isinstance(o, int):
		return "<integer>%d</integer>" % o
	return "<string>%s</string>" % escape(str(o))

def both(v):
	return {"iPhone": v, "iPad": v}

def manifest(b, pkg, pages, frames=(), cards=()):
	kind = {"jpg": "JPG", "pdf": "PDF", "epub": "ePub"}[b["kind"]]
	items = []
	if kind == "ePub":
		items.append({"SectionFullLabel": b["title"], "hasSubSection": "false", "SectionIcon": "i1.png",
			"InnoSpecialContentType": "ePub", "InnoSpecialContentInfo": "book.epub", "SectionContentArray": []})
	else:
		for c in range(0, pages, 2):	# two pages per chapter
			nums = range(c + 1, min(c + 2, pages) + 1)
			content = ([{"PDFFilename": "book.pdf", "PageNumber": str(n)} for n in nums] if kind == "PDF"
				else [{"ImageFilename": "p%d" % n, "ImageExtension": "png"} for n in nums])
			items.append({"SectionFullLabel": "Chapter %d" % (c // 2 + 1), "hasSubSection": "false",
				"SectionIcon": "i%d.png" % (c // 2 + 1), "SectionContentArray": content})
	if b.get("quiz"):	# a quiz row: the app reads the quiz from its assets, <pkg>/MultipleChoice/<file>
		items.append({"SectionFullLabel": "Quiz", "hasSubSection": "false", "SectionIcon": "i%d.png" % (len(items) + 1),
			"InnoSpecialContentType": "MultipleChoice", "InnoSpecialContentInfo": b["quiz"], "SectionContentArray": []})
	content = {"FrontCoverImage": both("cover.png"), "TitleBarImage": "bar.png", "ReadingDirection": "ltr"}
	if kind == "PDF":
		content["PDFFolderPath"] = both("pdf")
	elif kind == "JPG":
		content["JPGImagesFolderPath"] = both("pages")
	content["TOC"] = {"Type": "Full", "Version": {"Full": {kind: both({"SectionArray": [{"ItemArray": items}]})}}}
	m = {"BookType": kind, "BookInfo": {"Title": b["title"], "Description": b["content"], "Encrypted": "false"},
		"AuthorInfo": {"PenName": b["author"]}, "PublisherInfo": {"Name": "Dalterel"}, "Content": content}
	if frames:	# FunCamera frames (full books only), files <pkg>/FunCamera/<name>
		m["Functions"] = {"FunCamera": {"Frames": [{"Image": f} for f in frames]}}
	if cards:	# eCards (full books only), files <pkg>/ImprovisationBubble/<name>; one text box each, in image pixels
		m.setdefault("Functions", {})["ImprovisationBubble"] = both([{"Image": c, "bubble": [{"x": 8, "y": 10, "width": 60, "height": 20}]} for c in cards])
	return '<?xml version="1.0" encoding="UTF-8"?>\n<plist version="1.0">' + plist(m) + "</plist>\n", len(items)

def epub_bytes(folder):
	buf = io.BytesIO()
	with zipfile.ZipFile(buf, "w") as z:
		z.writestr(zipfile.ZipInfo("mimetype", (2014, 1, 1, 0, 0, 0)), open(os.path.join(folder, "mimetype"), "rb").read())
		for root, _, files in sorted(os.walk(folder)):
			for name in sorted(files):
				rel = os.path.relpath(os.path.join(root, name), folder).replace(os.sep, "/")
				if rel != "mimetype":
					zi = zipfile.ZipInfo(rel, (2014, 1, 1, 0, 0, 0))
					zi.compress_type = zipfile.ZIP_DEFLATED
					z.writestr(zi, open(os.path.join(root, name), "rb").read())
	return buf.getvalue()

def book_zip(b, pkg, sample=False):
	files = {}
	pages = b.get("sample_pages", 2) if sample else b.get("pages", 0)
	if b["kind"] == "animation":
		files[pkg + "_Customization.xml"] = ('<?xml version="1.0" encoding="UTF-8"?>\n<Customization>\n'
			+ "".join("  <%s>%s</%s>\n" % (k, escape(v), k) for k, v in (("kBookPackageIdentifier", pkg),
				("kBookCover", "/BookCover.png"), ("kAppIdentifier", CAT["app_identifier"]), ("kBookName", b["title"]),
				("kBookAuthorName", b["author"]), ("kBookDescription", b["content"])))
			+ "</Customization>\n").encode("utf-8")
		files[pkg + "/BookCover.png"] = png(120, 160, b["id"])
		for n in range(1, pages + 1):
			files["%s/scene%d.png" % (pkg, n)] = png(*SIZES["phone"], "%s/scene%d" % (b["id"], n))
	else:
		if b["kind"] == "pdf":
			pages = b["pdf_pages"]
			files[pkg + "/pdf/book.pdf"] = open(os.path.join(HERE, b["pdf"]), "rb").read()
		elif b["kind"] == "epub":
			files[pkg + "/book.epub"] = epub_bytes(os.path.join(HERE, b["epub"]))
		else:
			for n in range(1, pages + 1):
				files["%s/pages/p%d.png" % (pkg, n)] = png(*SIZES["page"], "%s/p%d" % (b["id"], n))
				files["%s/pages/Thumbnails/p%d_thumb.png" % (pkg, n)] = png(48, 64, "%s/p%d" % (b["id"], n))
		frames = () if sample else b.get("funcamera", ())
		cards = () if sample else b.get("ecard", ())
		text, chapters = manifest(b, pkg, pages, frames, cards)
		files[pkg + "_Manifest.plist"] = text.encode("utf-8")
		files[pkg + "/cover.png"] = png(120, 160, b["id"])
		files[pkg + "/bar.png"] = png(*SIZES["bar"], b["id"] + "/bar")
		for n in range(1, chapters + 1):
			files["%s/i%d.png" % (pkg, n)] = png(32, 32, "%s/i%d" % (b["id"], n))
		for f in frames:
			files["%s/FunCamera/%s" % (pkg, f)] = png(16, 24, "%s/%s" % (b["id"], f))
		for c in cards:
			files["%s/ImprovisationBubble/%s" % (pkg, c)] = png(80, 120, "%s/%s" % (b["id"], c))
	buf = io.BytesIO()
	with zipfile.ZipFile(buf, "w") as z:
		for name in sorted(files):
			z.writestr(zipfile.ZipInfo(name, (2014, 1, 1, 0, 0, 0)), files[name])
	return buf.getvalue()

ZIPS = {("book", b["id"]): book_zip(b, b["id"]) for b in BOOKS}
ZIPS.update({("sample", s): book_zip(b, s, True) for s, b in BY_SAMPLE.items()})
assert all(len(z) >= 1000 for z in ZIPS.values())	# DownloadService treats a body under 1000 bytes as a failed download

# ---------- selection ----------
def lang_ok(b, want):
	w = (want or "all").lower()
	return w == "all" or any(l.lower() == w or ("-" not in w and l.lower().split("-")[0] == w) for l in b["language"])

def device_ok(b, q):
	d = q.get("device_type")
	return not d or "device_types" not in b or d in b["device_types"]

def cat_match(c, b):
	return b["tag"] == c["tag"] if "tag" in c else b["category"] == c["id"]

def sort_books(books, key):
	books = sorted(books, key=lambda b: b["title"].lower())
	if key == "published":
		return sorted(books, key=lambda b: b["published"], reverse=True)
	if key in ("read_count", "star_rate", "download_count", "view_count"):
		return sorted(books, key=lambda b: STATE[b["id"]][key], reverse=True)
	return books

def page(books, q):
	try:
		start = max(0, int(q.get("start_pos") or 0))
		limit = int(q["limit"]) if q.get("limit") else None
	except ValueError:
		start, limit = 0, None
	return books[start:start + limit] if limit is not None else books[start:]

def book_list(q, match, sort, filtered=True):
	tag = q.get("keytags", "").strip()
	if tag and not tag.startswith("+"):
		tag = "+" + tag		# an unencoded "+" arrives as a space
	books = [b for b in BOOKS if device_ok(b, q) and match(b) and (not filtered or (lang_ok(b, q.get("book_language"))
		and (not tag or b["tag"] == tag)))]
	return page(sort_books(books, sort), q)

def decode_term(v):
	# The app sends Base64(UTF-8 text) with '=' -> '_' and '+' -> '-' (SearchFragment/StoreFrontListAdapter).
	v = re.sub(r"\s", "", v).replace("-", "+").rstrip("_").replace("_", "/")
	try:
		return base64.b64decode(v + "=" * (-len(v) % 4)).decode("utf-8")
	except Exception:
		return ""

# ---------- XML ----------
def el(name, text):
	return "<%s>%s</%s>" % (name, escape(str(text)), name) if text is not None else ""

def href(base, q, **params):
	p = [("feed", "opds")] + list(params.items())
	if q.get("book_language"):
		p.append(("book_language", q["book_language"]))	# navigation links carry the language forward
	return base + "?" + urlencode(p)

def link(h, rel=None, typ=None, inner=""):
	a = "".join(" %s=%s" % (k, quoteattr(v)) for k, v in (("rel", rel), ("href", h), ("type", typ)) if v)
	return "<link%s>%s</link>" % (a, inner) if inner else "<link%s/>" % a

def img(base, kind, key):
	return base + "img/%s/%s.png" % (kind, quote(key, safe=""))

def feed(title, entries):
	return ('<?xml version="1.0" encoding="UTF-8"?>\n<feed %s>\n<id>urn:dalterel:%s</id><title>%s</title><updated>%s</updated>\n%s</feed>\n'
		% (NS, quote(title), escape(title), UPDATED, "".join("<entry>" + e + "</entry>\n" for e in entries)))

def nav_entry(eid, title, h, typ, extra=""):
	return el("id", eid) + el("title", title) + el("updated", UPDATED) + link(h) + el("dalterel:type", typ) + extra

def book_entry(b, base):
	s, i = STATE[b["id"]], b["id"]
	links = link(base + "book/%s.zip" % quote(i), "http://opds-spec.org/acquisition", "application/zip",
		'<opds:price currencycode="US">%s</opds:price>' % escape(b["price"]))
	if b.get("sampleBookPackageID"):
		links += link(base + "sample/%s.zip" % quote(b["sampleBookPackageID"]), "http://opds-spec.org/acquisition/sample", "application/zip")
	previews = lambda kind: "".join(link(img(base, kind, "%s-%d" % (i, n)), typ="image/png") for n in (1, 2))
	return ("".join([el("id", "urn:book:" + i), el("title", b["title"]), "<author>" + el("name", b["author"]) + "</author>",
		el("content", b["content"]), el("updated", UPDATED), el("published", b["published"]), links,
		el("dc:language", b["language"][0]), el("dalterel:img_cover_medium", img(base, "cover", i)),
		el("dalterel:img_cover_small", img(base, "cover_small", i)), el("dalterel:img_thumbnail_medium", img(base, "thumb", i)),
		el("dalterel:img_thumbnail_small", img(base, "thumb_small", i)),
		"<dalterel:img_preview_medium>%s</dalterel:img_preview_medium>" % previews("preview"),
		"<dalterel:img_preview_small>%s</dalterel:img_preview_small>" % previews("preview_small"),
		el("dalterel:category", CATS[b["category"]]["title"]), el("dalterel:purchaseID", b["purchaseID"]),
		el("dalterel:status", b["status"]), el("dalterel:bookPackageID", i),
		el("dalterel:sampleBookPackageID", b.get("sampleBookPackageID")),
		el("dalterel:size", "%d KB" % max(1, len(ZIPS[("book", i)]) // 1024)), el("dalterel:tag", b["tag"]),
		el("dalterel:read_count", s["read_count"]), el("dalterel:download_count", s["download_count"]),
		el("dalterel:star_rate", "%.2f" % s["star_rate"]), el("dalterel:book_version", "1"),
		el("dalterel:related_book_url", base + "?" + urlencode([("feed", "opds"), ("related", i)]))]))

# RSS feeds of the readers' news screen (R.string.newsurl, R.string.bookurl): the two newest books as
# news, every book in the catalogue list
def rss(news, base):
	books = sorted(BOOKS, key=lambda b: b["published"], reverse=True)[:2] if news else BOOKS
	items = []
	for b in books:
		s, i = STATE[b["id"]], b["id"]
		common = el("Author", b["author"]) + el("Icon", img(base, "cover_small", i)) + el("link", base + "?" + urlencode([("feed", "opds"), ("restore_id", i)]))
		if news:
			items.append(el("title", "New: " + b["title"]) + common + el("Price", "Free" if b["price"] == "0" else "US$" + b["price"]))
		else:
			items.append(el("title", b["title"]) + common + el("Rating", "%.1f" % s["star_rate"]) + el("NumRatings", s["rate_count"])
				+ el("SupportAndroid", "Yes") + el("SupportiOS", "No" if b["kind"] == "animation" else "Yes"))
	return ('<?xml version="1.0" encoding="UTF-8"?>\n<rss version="2.0"><channel><title>%s</title>\n%s</channel></rss>\n'
		% ("News" if news else "Books", "".join("<item>" + e + "</item>\n" for e in items)))

# Atom feed of the readers' blog screen (R.string.blogurl): one post per book, newest first
def blog(base):
	posts = [el("id", "urn:post:" + b["id"]) + el("title", b["title"]) + el("updated", UPDATED) + el("published", b["published"])
		+ link(base + "?" + urlencode([("feed", "opds"), ("restore_id", b["id"])]), "alternate", "application/atom+xml")
		+ '<content type="html">%s</content>' % escape("<p>%s</p><p><i>%s</i></p>" % (escape(b["content"]), escape(b["author"]))) + "<author>" + el("name", b["author"]) + "</author>"
		for b in sorted(BOOKS, key=lambda b: b["published"], reverse=True)]
	return feed("Blog", posts)

def images(base, prefix, key):
	return "".join(el("dalterel:image_" + n, img(base, prefix + k, key)) for n, k in
		(("pad", "pad"), ("phone", "phone"), ("small", "small"), ("large", "large")))

def segment_feed(sid, q, base):
	seg, only, es = CAT["segments"].get(sid), q.get("only"), []
	if seg is None:
		c = CATS.get(sid)
		if c is None:
			return None
		browsers = [(c["title"], {"category": sid}, {"segment": sid})]
		seg = {}
	else:
		browsers = [(CAT["browsers"][bid]["title"], {"book_browser": bid}, {"segment": sid, "only": bid})
			for bid in seg["browsers"] if not only or bid == only]
	if not only:
		if seg.get("setting_tag"):
			es.append(el("id", "urn:setting:" + sid) + el("title", "Setting Tag") + el("dalterel:type", "setting_tag"))
		for bid in seg.get("banners", []):
			bn = CAT["banners"][bid]
			es.append(nav_entry(bid, bn["title"], href(base, q, **bn["params"]), bn["type"],
				el("dalterel:action", bn["action"]) + images(base, "", bid)))
	for title, lp, sp in browsers:
		es.append(nav_entry("urn:browser:" + title, title, href(base, q, **lp), "book_browser",
			el("dalterel:segment_link", href(base, q, **sp))))
	return feed("segment " + sid, es)

def category_feed(group, q, base):
	if group == "ranked":
		leaves = [c for c in CAT["categories"] if not any(x.get("parent") == c["id"] for x in CAT["categories"])]
		score = lambda c: sum(STATE[b["id"]]["read_count"] for b in BOOKS if cat_match(c, b))
		cats = sorted(leaves, key=score, reverse=True)
	else:
		cats = [c for c in CAT["categories"] if c.get("parent") == group]
	es = []
	for c in cats:
		parent = any(x.get("parent") == c["id"] for x in CAT["categories"])
		h = href(base, q, categories=c["id"]) if parent else href(base, q, segment=c["id"])
		es.append(nav_entry(c["id"], c["title"], h, "category" if parent else "segment", images(base, "cat_", c["id"])))
	return feed("categories " + group, es)

# ---------- JSON API ----------
def api(q):
	name, i = q.get("api"), q.get("id", "")
	with LOCK:
		if name in ("read_count", "view_count", "download_count"):
			if i in BY_SAMPLE and name == "download_count":
				s, name = STATE[BY_SAMPLE[i]["id"]], "sample_download_count"
			elif i in STATE:
				s = STATE[i]
			else:
				return 404, {"code": "404", "error": "unknown id"}
			s[name] += 1
			return 200, {"code": "001", "id": i, name: s[name]}
		if name in ("star_rate", "star_rate_renew"):
			if i not in STATE:
				return 404, {"code": "404", "error": "unknown id"}
			s = STATE[i]
			try:
				if name == "star_rate" or s["rate_count"] == 0:
					v = float(q.get("value", q.get("new_value")))
					s["star_rate"] = (s["star_rate"] * s["rate_count"] + v) / (s["rate_count"] + 1)
					s["rate_count"] += 1
				else:	# one earlier rating by this user changes from old_value to new_value
					old, new = float(q["old_value"]), float(q["new_value"])
					s["star_rate"] = (s["star_rate"] * s["rate_count"] - old + new) / s["rate_count"]
			except (KeyError, TypeError, ValueError):
				return 400, {"code": "400", "error": "bad rating value"}
			s["star_rate"] = min(5.0, max(0.0, s["star_rate"]))
			return 200, {"code": "001", "id": i, "star_rate": round(s["star_rate"], 2), "rate_count": s["rate_count"]}
		if name == "use_coupon2":
			dev, code = q.get("device_id", ""), q.get("code", "").strip()
			c = next((c for c in CAT["coupons"] if c["code"].lower() == code.lower()), None)
			if c is None:
				return 200, {"code": "002", "message": "unknown coupon", "book_ids": []}
			if COUPON_USED.get((dev, c["code"])):
				return 200, {"code": "003", "message": "coupon already used on this device", "book_ids": []}
			ids = [b for b in c["book_ids"] if not q.get("book_id") or b == q["book_id"]]
			if not ids:
				return 200, {"code": "004", "message": "coupon not valid for this book", "book_ids": []}
			COUPON_USED[(dev, c["code"])] = True
			PURCHASED.setdefault(dev, [])
			PURCHASED[dev] += [b for b in ids if b not in PURCHASED[dev]]
			return 200, {"code": "001", "book_ids": ids}
		if name == "device_purchased":
			return 200, PURCHASED.get(q.get("device_id", ""), [])
	return 400, {"code": "400", "error": "unknown api"}

# ---------- HTTP ----------
class Handler(BaseHTTPRequestHandler):
	server_version = "bookserver-stub/1"

	def send(self, code, body, ctype, extra=()):
		self.send_response(code)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body)))
		self.send_header("Cache-Control", "no-cache")
		for k, v in extra:
			self.send_header(k, v)
		self.end_headers()
		if self.command != "HEAD":
			self.wfile.write(body)

	def xml(self, text, code=200):
		self.send(code, text.encode("utf-8"), "application/atom+xml; charset=utf-8")

	def do_GET(self):
		u = urlsplit(self.path)
		base = "http://%s/" % (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
		m = re.fullmatch(r"/(book|sample)/(.+)\.zip", u.path)
		if m:
			return self.zip(ZIPS.get((m.group(1), unquote(m.group(2)))))
		m = re.fullmatch(r"/img/(\w+)/(.+)\.png", u.path)
		if m and m.group(1) in SIZES:
			return self.send(200, png(*SIZES[m.group(1)], unquote(m.group(2))), "image/png")
		if u.path in ("/rss/news.xml", "/rss/books.xml"):
			with LOCK:
				return self.send(200, rss(u.path == "/rss/news.xml", base).encode("utf-8"), "application/rss+xml; charset=utf-8")
		if u.path == "/blog/atom.xml":
			return self.xml(blog(base))
		if u.path != "/":
			return self.send(404, b"not found\n", "text/plain")
		q = dict(parse_qsl(u.query, keep_blank_values=True))	# repeated parameters: the last one wins
		if q.get("api"):
			code, obj = api(q)
			return self.send(code, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")
		if q.get("setting") == "all":
			v = CAT["version"]
			return self.xml('<?xml version="1.0" encoding="UTF-8"?>\n<dalterel_opds_setting><version number=%s href=%s/></dalterel_opds_setting>\n'
				% (quoteattr(v["number"]), quoteattr(v["href"])))
		with LOCK:
			if "restore_id" in q:
				r = q["restore_id"]
				b = BY_ID.get(r) or BY_SAMPLE.get(r)
				return self.xml(feed("restore " + r, [book_entry(b, base)] if b else []))
			if q.get("search") == "term":
				t = decode_term(q.get("value", "")).strip().lower()
				hit = lambda b: t and any(t in s.lower() for s in (b["title"], b["author"], b["content"], CATS[b["category"]]["title"]))
				return self.xml(feed("search", [book_entry(b, base) for b in book_list(q, hit, "title", False)]))
			if "related" in q:
				me = BY_ID.get(q["related"])
				if me is None:
					return self.xml(feed("related", []), 404)
				rel = lambda b: b is not me and b["category"] == me["category"]
				return self.xml(feed("related " + me["id"], [book_entry(b, base) for b in book_list(q, rel, "read_count", False)]))
			if "book_browser" in q:
				br = CAT["browsers"].get(q["book_browser"])
				if br is None:
					return self.xml(feed("unknown", []), 404)
				filt = {k: v for k, v in br.items() if k not in ("title", "sort")}
				match = lambda b: all(b.get(k) == v for k, v in filt.items())
				return self.xml(feed(br["title"], [book_entry(b, base) for b in book_list(q, match, br.get("sort"))]))
			if "category" in q:
				c = CATS.get(q["category"])
				if c is None:
					return self.xml(feed("unknown", []), 404)
				return self.xml(feed(c["title"], [book_entry(b, base) for b in book_list(q, lambda b: cat_match(c, b), "title")]))
			if "segment" in q:
				text = segment_feed(q["segment"], q, base)
				return self.xml(text) if text else self.xml(feed("unknown", []), 404)
			if "categories" in q:
				return self.xml(category_feed(q["categories"], q, base))
		tabs = [nav_entry("urn:tab:%d" % n, t["title"], href(base, q, **t["params"]), t["type"]) for n, t in enumerate(CAT["tabs"])]
		return self.xml(feed("store", tabs))

	do_HEAD = do_GET
	do_POST = do_GET	# device_purchased is sent as a POST with its parameters in the URL

	def zip(self, data):
		if data is None:
			return self.send(404, b"no such book\n", "text/plain")
		total, rng = len(data), self.headers.get("Range")
		m = re.fullmatch(r"\s*bytes=(\d*)-(\d*)\s*", rng or "")
		if not m or not (m.group(1) or m.group(2)):
			return self.send(200, data, "application/zip", [("Accept-Ranges", "bytes")])
		if m.group(1):
			start, end = int(m.group(1)), min(int(m.group(2)) if m.group(2) else total - 1, total - 1)
		else:
			start, end = max(0, total - int(m.group(2))), total - 1
		if start >= total or start > end:
			return self.send(416, b"", "application/zip", [("Content-Range", "bytes */%d" % total)])
		self.send(206, data[start:end + 1], "application/zip",
			[("Accept-Ranges", "bytes"), ("Content-Range", "bytes %d-%d/%d" % (start, end, total))])

if __name__ == "__main__":
	port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("BOOKSERVER_PORT", "8089"))
	# The app opens many connections at once (feeds, thumbnails, banners); a queue of 5, the
	# default, drops some of them for seconds while the machine is busy.
	ThreadingHTTPServer.request_queue_size = 64
	httpd = ThreadingHTTPServer(("127.0.0.1", port), Handler)
	httpd.daemon_threads = True
	sys.stderr.write("book server stand-in on http://127.0.0.1:%d/ (%d books)\n" % (port, len(BOOKS)))
	httpd.serve_forever()
