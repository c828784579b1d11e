/*
 * Keeps in memory the devices, users, SMS codes, counters and exchanges of a reward API, and
 * answers each call from that state, the injectable clock and the request parameters. The
 * catalogue given to the constructor supplies the apps with their ordered missions, the exchange
 * items, the banners, the red-packet hours and reward bounds, and the version data. The call
 * method answers only paths in PATHS; token, statistic and version-update calls need no token, and
 * every other call needs a token that access/token issued for an imei and android_id pair. Login
 * binds a phone to that device, and calls that need a user throw ApiError while none is bound.
 * Money is held as cents in Income and Exchange records, so a balance is the incomes minus the
 * exchanged item prices, turned into yuan only in the answers.
 */
package stubserver;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The stand-in's state and its API calls. Every answer is computed from the state, the clock
 * and the request. Callers hold the lock of this object while calling {@link #call}.
 */
final class Backend {

	static final String INVITE = "invite", TASK = "task", REDPACKET = "redpacket", REGISTER = "register", OTHER = "other";

	/** A refused call: answered as {"api_status": status, "msg": message}. */
	static final class ApiError extends RuntimeException {
		final int status;

		ApiError(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	static final class Device {
		String token, imei, androidId, phone, clientId;
		int batch;
	}

	static final class Income {
		final long cents, time;
		final String kind, text;

		Income(long cents, String kind, long time, String text) {
			this.cents = cents;
			this.kind = kind;
			this.time = time;
			this.text = text;
		}
	}

	static final class Exchange {
		JSONObject item;
		String account;
		long time;
	}

	/** Progress of one app's missions for one user. */
	static final class Progress {
		int done;
		LocalDate lastDay;
	}

	static final class User {
		String phone, password, promo, inviter;
		final List<Income> incomes = new ArrayList<Income>();
		final List<Exchange> exchanges = new ArrayList<Exchange>();
		final Map<String, Progress> progress = new HashMap<String, Progress>();
		final Set<String> installed = new LinkedHashSet<String>();

		long balance() {
			long sum = 0;
			for (Income i : incomes) {
				sum += i.cents;
			}
			for (Exchange e : exchanges) {
				sum -= cents(e.item.getDoubleValue("money"));
			}
			return sum;
		}
	}

	static final class Sms {
		String code;
		long time;
	}

	final JSONObject catalogue;
	final Map<String, JSONObject> apps = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> banners = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final Map<String, String> deviceTokens = new HashMap<String, String>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Sms> sms = new HashMap<String, Sms>();
	private final Map<String, Integer> stats = new HashMap<String, Integer>();
	private final Map<String, Integer> dealCounts = new HashMap<String, Integer>();
	final List<String> feedbacks = new ArrayList<String>();
	private final Random random = new SecureRandom();

	Clock clock = Clock.systemDefaultZone();
	int redStartHour, redEndHour;
	int versionCode, forceBelow;
	String versionName;

	Backend(JSONObject catalogue) {
		this.catalogue = catalogue;
		for (Object o : catalogue.getJSONArray("apps")) {
			apps.put(((JSONObject) o).getString("name"), (JSONObject) o);
		}
		for (Object o : catalogue.getJSONArray("exchange")) {
			items.put(((JSONObject) o).getString("id"), (JSONObject) o);
		}
		for (Object o : catalogue.getJSONArray("banners")) {
			banners.put(((JSONObject) o).getString("id"), (JSONObject) o);
		}
		JSONObject red = catalogue.getJSONObject("red_packet");
		redStartHour = red.getIntValue("start_hour");
		redEndHour = red.getIntValue("end_hour");
		JSONObject version = catalogue.getJSONObject("version");
		versionCode = version.getIntValue("code");
		versionName = version.getString("name");
		forceBelow = version.getIntValue("force_below");
	}

	// ---------------------------------------------------------------- helpers

	static long cents(double yuan) {
		return Math.round(yuan * 100);
	}

	static double yuan(long cents) {
		return cents / 100.0;
	}

	static String yuanText(long cents) {
		return String.format(Locale.US, "%.2f", cents / 100.0);
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.trim().length() == 0) {
			throw new ApiError(100002, "缺少参数：" + key);
		}
		return v.trim();
	}

	private static int intParam(Map<String, String> p, String key, int def) {
		try {
			return p.get(key) == null ? def : Integer.parseInt(p.get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String checkPhone(String phone) {
		if (!phone.matches("1\\d{10}")) {
			throw new ApiError(100101, "手机号格式不正确");
		}
		return phone;
	}

	private static void checkPassword(String password) {
		if (password.length() < 6 || password.length() > 16) {
			throw new ApiError(100107, "密码长度应为6-16位");
		}
	}

	private Device device(Map<String, String> p) {
		Device d = devices.get(p.get("token"));
		if (d == null) {
			throw new ApiError(100001, "token无效，请重新获取");
		}
		return d;
	}

	private User userOrNull(Map<String, String> p) {
		Device d = device(p);
		return d.phone == null ? null : users.get(d.phone);
	}

	private User user(Map<String, String> p) {
		User u = userOrNull(p);
		if (u == null) {
			throw new ApiError(100100, "请先登录");
		}
		return u;
	}

	private long now() {
		return clock.millis();
	}

	private LocalDate today() {
		return LocalDate.now(clock);
	}

	private LocalDate dayOf(long time) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), clock.getZone()).toLocalDate();
	}

	private String format(long time, String pattern) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), clock.getZone()).format(DateTimeFormatter.ofPattern(pattern));
	}

	private void credit(User u, long cents, String kind, String text) {
		u.incomes.add(new Income(cents, kind, now(), text));
	}

	private static String mask(String phone) {
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	String shareUrl(String base, User u) {
		return base + "page/share/" + u.promo;
	}

	String apkUrl(String base, String pkg) {
		return base + "files/apk/" + pkg + ".apk";
	}

	String updateApkName() {
		return "redpacket-" + versionName + ".apk";
	}

	int updateApkSize() {
		return catalogue.getJSONObject("version").getIntValue("apk_kilobytes") * 1024;
	}

	static String sizeText(long bytes) {
		return bytes < 1024 * 1024 ? String.format(Locale.US, "%.1fK", bytes / 1024.0)
				: String.format(Locale.US, "%.1fM", bytes / 1024.0 / 1024.0);
	}

	User userByPromo(String promo) {
		for (User u : users.values()) {
			if (u.promo.equalsIgnoreCase(promo)) {
				return u;
			}
		}
		return null;
	}

	String smsCodeFor(String phone) {
		Sms s = sms.get(phone);
		return s == null ? null : s.code;
	}

	double balanceOf(String phone) {
		User u = users.get(phone);
		return u == null ? -1 : yuan(u.balance());
	}

	int statCount(String name) {
		Integer n = stats.get(name);
		return n == null ? 0 : n.intValue();
	}

	private void count(String name) {
		stats.put(name, statCount(name) + 1);
	}

	// ---------------------------------------------------------------- dispatch

	static final Set<String> PATHS = new HashSet<String>(Arrays.asList("access/token", "access/getui-cid", "access/sms",
			"access/register", "access/login", "access/password", "user/feedback", "user/red-packet", "reward/time",
			"reward/get", "user/version-update", "exchange/exchange-calls", "exchange/exchange-qb", "exchange/exchange-gb",
			"package/mine", "package/one", "package/install", "package/active", "package/list", "home/money",
			"home/banner-list", "home/mission-list", "exchange/exchange-gb-list", "exchange/exchange-qb-list",
			"exchange/exchange-calls-list", "exchange/history-exchange-list", "user/today", "user/history",
			"statistic/active", "statistic/bannerclick", "statistic/share"));

	/** Answers one API call; path has no leading slash. Returns null for an unknown path. */
	JSONObject call(String path, Map<String, String> p, String base) {
		if (!PATHS.contains(path)) return null;
		if (path.equals("access/token")) return token(p);
		if (path.startsWith("statistic/")) return statistic(path.substring(10), p);
		if (path.equals("user/version-update")) return versionUpdate(p, base);
		// every other call needs a token issued here
		device(p);
		if (path.equals("access/getui-cid")) {
			device(p).clientId = need(p, "client_id");
			return obj();
		}
		if (path.equals("access/sms")) return sendSms(p);
		if (path.equals("access/register")) return register(p);
		if (path.equals("access/login")) return login(p, base);
		if (path.equals("access/password")) return password(p);
		if (path.equals("home/money")) return money(p);
		if (path.equals("home/mission-list")) return missionList(p);
		if (path.equals("home/banner-list")) return bannerList(base);
		if (path.equals("user/today")) return today(p);
		if (path.equals("user/history")) return history(p);
		if (path.equals("user/red-packet")) return redPacketList(p);
		if (path.equals("user/feedback")) return feedback(p);
		if (path.equals("reward/time")) return rewardTime(p);
		if (path.equals("reward/get")) return rewardGet(p);
		if (path.equals("package/list")) return packageList(p, base);
		if (path.equals("package/mine")) return packageMine(p, base);
		if (path.equals("package/one")) return packageOne(p, base);
		if (path.equals("package/install")) return packageInstall(p);
		if (path.equals("package/active")) return packageActive(p);
		if (path.equals("exchange/exchange-calls-list")) return exchangeList(1, base);
		if (path.equals("exchange/exchange-qb-list")) return exchangeList(2, base);
		if (path.equals("exchange/exchange-gb-list")) return exchangeList(3, base);
		if (path.equals("exchange/exchange-calls")) return exchange(1, p);
		if (path.equals("exchange/exchange-qb")) return exchange(2, p);
		if (path.equals("exchange/exchange-gb")) return exchange(3, p);
		if (path.equals("exchange/history-exchange-list")) return exchangeHistory(p);
		return null;
	}

	// ---------------------------------------------------------------- start

	private JSONObject token(Map<String, String> p) {
		String imei = p.get("imei") == null ? "" : p.get("imei");
		String androidId = p.get("android_id") == null ? "" : p.get("android_id");
		if (imei.length() == 0 && androidId.length() == 0) {
			throw new ApiError(100002, "缺少设备信息");
		}
		String key = imei + "|" + androidId;
		String token = deviceTokens.get(key);
		if (token == null) {
			byte[] b = new byte[16];
			random.nextBytes(b);
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
			token = sb.toString();
			Device d = new Device();
			d.token = token;
			d.imei = imei;
			d.androidId = androidId;
			devices.put(token, d);
			deviceTokens.put(key, token);
		}
		return obj("token", token);
	}

	private JSONObject statistic(String kind, Map<String, String> p) {
		count(kind);
		if (kind.equals("active") && p.get("device_imei") != null) {
			count("active:" + p.get("device_imei"));
		} else if (kind.equals("bannerclick")) {
			count("bannerclick:" + need(p, "banner_id"));
		} else if (kind.equals("share")) {
			count("share:" + need(p, "share_type"));
		}
		return obj();
	}

	private JSONObject versionUpdate(Map<String, String> p, String base) {
		int client = intParam(p, "client_version", 0);
		int update = client < versionCode ? 1 : 0;
		int force = update == 1 && client < forceBelow ? 1 : 0;
		return obj("update", update, "force", force, "version", versionName,
				"logs", catalogue.getJSONObject("version").getString("logs"),
				"url", base + "files/update/" + updateApkName(), "size", sizeText(updateApkSize()));
	}

	// ---------------------------------------------------------------- accounts

	private JSONObject sendSms(Map<String, String> p) {
		String phone = checkPhone(need(p, "phone"));
		if ("register".equals(p.get("event")) && users.containsKey(phone)) {
			throw new ApiError(100102, "该手机号已注册");
		}
		JSONObject conf = catalogue.getJSONObject("sms");
		Sms last = sms.get(phone);
		if (last != null && now() - last.time < conf.getIntValue("interval_seconds") * 1000L) {
			throw new ApiError(100104, "验证码发送太频繁，请稍后再试");
		}
		Sms s = new Sms();
		s.code = String.format("%06d", random.nextInt(1000000));
		s.time = now();
		sms.put(phone, s);
		System.out.println("[stubserver] SMS to " + phone + ": code " + s.code);
		return obj("expired", conf.getIntValue("valid_seconds"));
	}

	/** Checks the SMS code issued for phone and uses it up. */
	private void useSms(String phone, String code) {
		Sms s = sms.get(phone);
		if (s == null || !s.code.equals(code)) {
			throw new ApiError(100105, "验证码错误");
		}
		if (now() - s.time > catalogue.getJSONObject("sms").getIntValue("valid_seconds") * 1000L) {
			throw new ApiError(100106, "验证码已过期，请重新获取");
		}
		sms.remove(phone);
	}

	private JSONObject register(Map<String, String> p) {
		String phone = checkPhone(need(p, "phone"));
		if (users.containsKey(phone)) {
			throw new ApiError(100102, "该手机号已注册");
		}
		String code = need(p, "smscode");
		String password = need(p, "password");
		checkPassword(password);
		String promo = p.get("promocode") == null ? "" : p.get("promocode").trim();
		User inviter = null;
		if (promo.length() > 0 && !promo.equals("null")) {
			inviter = userByPromo(promo);
			if (inviter == null) {
				throw new ApiError(100108, "邀请码不存在");
			}
		}
		useSms(phone, code);
		User u = new User();
		u.phone = phone;
		u.password = password;
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
			}
			u.promo = sb.toString();
		} while (userByPromo(u.promo) != null);
		users.put(phone, u);
		credit(u, cents(catalogue.getDoubleValue("register_reward")), REGISTER, "注册奖励");
		if (inviter != null) {
			u.inviter = inviter.phone;
			credit(inviter, cents(catalogue.getDoubleValue("invite_reward")), INVITE, "邀请好友 " + mask(phone) + " 注册");
		}
		return obj();
	}

	private JSONObject login(Map<String, String> p, String base) {
		String phone = checkPhone(need(p, "phone"));
		User u = users.get(phone);
		if (u == null) {
			throw new ApiError(100103, "该手机号未注册");
		}
		if (!u.password.equals(need(p, "password"))) {
			throw new ApiError(100109, "密码错误");
		}
		device(p).phone = phone;
		return obj("phone", phone, "promo_code", u.promo, "share_url", shareUrl(base, u));
	}

	private JSONObject password(Map<String, String> p) {
		String phone = checkPhone(need(p, "phone"));
		User u = users.get(phone);
		if (u == null) {
			throw new ApiError(100103, "该手机号未注册");
		}
		String newPassword = need(p, "newpassword");
		if (p.get("oldpassword") != null) {
			if (!u.password.equals(p.get("oldpassword"))) {
				throw new ApiError(100200, "旧密码错误");
			}
			if (newPassword.equals(u.password)) {
				throw new ApiError(100210, "新密码不能与旧密码相同");
			}
			checkPassword(newPassword);
		} else {
			String code = need(p, "smscode");
			checkPassword(newPassword);
			useSms(phone, code);
		}
		u.password = newPassword;
		return obj();
	}

	// ---------------------------------------------------------------- income

	private long sum(User u, LocalDate day, String... kinds) {
		long sum = 0;
		for (Income i : u.incomes) {
			if (day != null && !dayOf(i.time).equals(day)) {
				continue;
			}
			for (String k : kinds) {
				if (k.equals(i.kind)) {
					sum += i.cents;
				}
			}
		}
		return sum;
	}

	private static final String[] ALL = { INVITE, TASK, REDPACKET, REGISTER, OTHER };

	private JSONObject money(Map<String, String> p) {
		User u = userOrNull(p);
		if (u == null) {
			return obj("balance", 0.0, "today_income", 0.0);
		}
		return obj("balance", yuan(u.balance()), "today_income", yuan(sum(u, today(), ALL)));
	}

	private JSONObject missionList(Map<String, String> p) {
		User u = userOrNull(p);
		JSONObject best = null;
		long bestReward = -1;
		for (JSONObject app : apps.values()) {
			long left = 0;
			JSONArray missions = app.getJSONArray("missions");
			for (int i = progress(u, app).done; i < missions.size(); i++) {
				left += cents(missions.getJSONObject(i).getDoubleValue("reward"));
			}
			if (left > bestReward) {
				best = app;
				bestReward = left;
			}
		}
		return obj("invite_friend_reward", catalogue.getDoubleValue("invite_reward"),
				"earn_money_reward", yuan(Math.max(0, bestReward)),
				"get_redpacket_reward", catalogue.getJSONObject("red_packet").getDoubleValue("max_reward"),
				"earn_money_package_name", best == null ? "" : best.getString("name"),
				"register_reward", catalogue.getDoubleValue("register_reward"));
	}

	private JSONObject bannerList(String base) {
		JSONArray list = new JSONArray();
		for (JSONObject b : banners.values()) {
			String id = b.getString("id");
			list.add(obj("id", id, "title", b.getString("title"), "image_url", base + "files/banner/" + id + ".png",
					"link_url", b.getBooleanValue("page") ? base + "page/banner/" + id : ""));
		}
		return obj("list", list);
	}

	private JSONObject today(Map<String, String> p) {
		User u = user(p);
		LocalDate day = today();
		long total = sum(u, day, ALL);
		long yesterday = sum(u, day.minusDays(1), ALL);
		double percent = yesterday > 0 ? Math.round((total - yesterday) * 10000.0 / yesterday) / 100.0 : (total > 0 ? 100.0 : 0.0);
		JSONArray trends = new JSONArray();
		for (int i = 6; i >= 0; i--) {
			LocalDate d = day.minusDays(i);
			trends.add(obj("date", d.format(DateTimeFormatter.ofPattern("MM-dd")), "income", yuan(sum(u, d, ALL))));
		}
		return obj("total_income", yuan(total), "percent_to_yesterday", percent,
				"invite_income", yuan(sum(u, day, INVITE)), "mission_income", yuan(sum(u, day, TASK)),
				"redpacket_income", yuan(sum(u, day, REDPACKET)), "other_income", yuan(sum(u, day, REGISTER, OTHER)),
				"trends", trends);
	}

	private JSONObject history(Map<String, String> p) {
		User u = user(p);
		return obj("current_balance", yuan(u.balance()), "total_income", yuan(sum(u, null, ALL)),
				"invite_income", yuan(sum(u, null, INVITE)), "mission_income", yuan(sum(u, null, TASK)),
				"redpacket_income", yuan(sum(u, null, REDPACKET)), "register_income", yuan(sum(u, null, REGISTER)),
				"other_income", yuan(sum(u, null, OTHER)));
	}

	private JSONObject redPacketList(Map<String, String> p) {
		User u = user(p);
		int perpage = Math.max(1, intParam(p, "perpage", 8));
		int page = Math.max(1, intParam(p, "page", 1));
		List<Income> packets = new ArrayList<Income>();
		for (int i = u.incomes.size() - 1; i >= 0; i--) {
			if (REDPACKET.equals(u.incomes.get(i).kind)) {
				packets.add(u.incomes.get(i));
			}
		}
		JSONArray lists = new JSONArray();
		for (int i = (page - 1) * perpage; i < Math.min(packets.size(), page * perpage); i++) {
			lists.add(obj("reward", yuan(packets.get(i).cents), "date", format(packets.get(i).time, "yyyy-MM-dd HH:mm")));
		}
		return obj("max_page", (packets.size() + perpage - 1) / perpage,
				"total_income", yuanText(sum(u, null, REDPACKET)), "lists", lists);
	}

	private JSONObject feedback(Map<String, String> p) {
		String content = need(p, "content");
		User u = userOrNull(p);
		feedbacks.add(content);
		System.out.println("[stubserver] feedback from " + (u == null ? "device " + device(p).token : u.phone) + ": " + content);
		return obj();
	}

	// ---------------------------------------------------------------- red packet

	private Income packetOn(User u, LocalDate day) {
		for (Income i : u.incomes) {
			if (REDPACKET.equals(i.kind) && dayOf(i.time).equals(day)) {
				return i;
			}
		}
		return null;
	}

	private JSONObject rewardTime(Map<String, String> p) {
		User u = user(p);
		LocalDateTime now = LocalDateTime.now(clock);
		LocalDateTime start = now.toLocalDate().atTime(redStartHour, 0);
		LocalDateTime end = now.toLocalDate().atStartOfDay().plusHours(redEndHour);
		boolean in = !now.isBefore(start) && now.isBefore(end);
		Income got = packetOn(u, now.toLocalDate());
		LocalDateTime next;
		if (got != null || !now.isBefore(end)) {
			next = start.plusDays(1);
		} else {
			next = now.isBefore(start) ? start : now;
		}
		return obj("time_range", String.format("%02d:00-%02d:00", redStartHour, redEndHour),
				"time_to_begin", Duration.between(now, next).getSeconds(),
				"in_time_range", in ? 1 : 0, "can_get_it", got == null ? 1 : 0,
				"user_get_reward", got == null ? 0.0 : yuan(got.cents),
				"max_reward", catalogue.getJSONObject("red_packet").getIntValue("max_reward"));
	}

	private JSONObject rewardGet(Map<String, String> p) {
		User u = user(p);
		LocalDateTime now = LocalDateTime.now(clock);
		if (packetOn(u, now.toLocalDate()) != null) {
			throw new ApiError(100301, "今天的红包已经领过了，明天再来吧");
		}
		if (now.getHour() < redStartHour || now.getHour() >= redEndHour) {
			throw new ApiError(100300, String.format("还没到抢红包时间，每天%02d:00-%02d:00开抢", redStartHour, redEndHour));
		}
		JSONObject red = catalogue.getJSONObject("red_packet");
		long min = cents(red.getDoubleValue("min_reward")), max = cents(red.getDoubleValue("max_reward"));
		long amount = min + (long) random.nextInt((int) (max - min + 1));
		credit(u, amount, REDPACKET, "抢红包");
		return obj("money", yuan(amount));
	}

	// ---------------------------------------------------------------- tasks and apps

	private Progress progress(User u, JSONObject app) {
		Progress pr = u == null ? null : u.progress.get(app.getString("name"));
		return pr == null ? new Progress() : pr;
	}

	private long appReward(JSONObject app) {
		long sum = 0;
		for (Object m : app.getJSONArray("missions")) {
			sum += cents(((JSONObject) m).getDoubleValue("reward"));
		}
		return sum;
	}

	private int installCount(JSONObject app) {
		int n = app.getIntValue("install_base");
		for (User u : users.values()) {
			if (u.installed.contains(app.getString("name")) || u.progress.containsKey(app.getString("name"))) {
				n++;
			}
		}
		return n;
	}

	private JSONArray missions(User u, JSONObject app) {
		int done = progress(u, app).done;
		JSONArray out = new JSONArray();
		JSONArray missions = app.getJSONArray("missions");
		for (int i = 0; i < missions.size(); i++) {
			JSONObject m = missions.getJSONObject(i);
			out.add(obj("status", i < done ? 1 : i == done ? 99 : 0, "reward", yuanText(cents(m.getDoubleValue("reward"))),
					"statement", m.getString("statement")));
		}
		return out;
	}

	private JSONObject app(String name) {
		JSONObject app = apps.get(name);
		if (app == null) {
			throw new ApiError(100400, "应用不存在");
		}
		return app;
	}

	private JSONObject packageList(Map<String, String> p, String base) {
		Device d = device(p);
		User u = userOrNull(p);
		List<JSONObject> open = new ArrayList<JSONObject>();
		for (JSONObject app : apps.values()) {
			if (progress(u, app).done < app.getJSONArray("missions").size()) {
				open.add(app);
			}
		}
		if ("1".equals(p.get("change"))) {
			d.batch++;
		}
		int size = catalogue.getIntValue("task_batch_size");
		JSONArray packages = new JSONArray();
		for (int i = 0; i < Math.min(size, open.size()); i++) {
			JSONObject app = open.get((d.batch * size + i) % open.size());
			packages.add(obj("name", app.getString("name"), "icon", base + "files/icon/" + app.getString("name") + ".png",
					"title", app.getString("title"), "size", sizeText(app.getIntValue("kilobyte") * 1024L),
					"reward", yuanText(appReward(app))));
		}
		return obj("packages", packages);
	}

	private JSONObject packageMine(Map<String, String> p, String base) {
		User u = user(p);
		JSONArray packages = new JSONArray();
		for (JSONObject app : apps.values()) {
			JSONArray missions = app.getJSONArray("missions");
			if (missions.size() < 2) {
				continue;
			}
			int done = progress(u, app).done;
			boolean all = done >= missions.size();
			JSONObject current = all ? null : missions.getJSONObject(done);
			packages.add(obj("name", app.getString("name"), "icon", base + "files/icon/" + app.getString("name") + ".png",
					"title", app.getString("title"), "status", all ? "-1" : String.valueOf(done),
					"current_mission_statement", all ? "任务已全部完成" : current.getString("statement"),
					"current_mission_reward", all ? "0.00" : yuanText(cents(current.getDoubleValue("reward"))),
					"missions", missions(u, app)));
		}
		return obj("never_download", u.installed.isEmpty() && u.progress.isEmpty() ? 1 : 0, "packages", packages);
	}

	private JSONObject packageOne(Map<String, String> p, String base) {
		JSONObject app = app(need(p, "package"));
		String name = app.getString("name");
		JSONArray shots = new JSONArray(), large = new JSONArray();
		for (int i = 1; i <= app.getIntValue("snapshots"); i++) {
			shots.add(base + "files/shot/" + name + "-" + i + ".png");
			large.add(base + "files/large/" + name + "-" + i + ".png");
		}
		return obj("id", app.getString("id"), "name", name, "icon", base + "files/icon/" + name + ".png",
				"title", app.getString("title"), "type", app.getString("type"), "summary", app.getString("summary"),
				"apk_url", apkUrl(base, name), "virus", app.getIntValue("virus"), "ad", app.getIntValue("ad"),
				"privacy", app.getIntValue("privacy"), "official", app.getIntValue("official"),
				"size", sizeText(app.getIntValue("kilobyte") * 1024L), "reward", yuan(appReward(app)),
				"install_count", String.valueOf(installCount(app)), "kilobyte", app.getIntValue("kilobyte"),
				"snapshots", shots, "large_snapshots", large, "snapshot_width", 240, "snapshot_height", 400,
				"missions", missions(userOrNull(p), app));
	}

	private JSONObject packageInstall(Map<String, String> p) {
		User u = user(p);
		u.installed.add(app(need(p, "package")).getString("name"));
		return obj();
	}

	private JSONObject packageActive(Map<String, String> p) {
		String name = need(p, "package");
		User u = user(p);
		count("launch:" + name);
		JSONObject app = apps.get(name);
		String mission = p.get("mission");
		if (app == null || mission == null || mission.length() == 0) {
			// a launch that is not a task launch earns nothing
			return obj("latest_reward", 0.0, "latest_reward_message", "");
		}
		Progress pr = u.progress.get(name);
		if (pr == null) {
			pr = new Progress();
			u.progress.put(name, pr);
		}
		JSONArray missions = app.getJSONArray("missions");
		if (pr.done >= missions.size() || (pr.done > 0 && today().equals(pr.lastDay))) {
			return obj("latest_reward", 0.0, "latest_reward_message", "");
		}
		JSONObject m = missions.getJSONObject(pr.done);
		long reward = cents(m.getDoubleValue("reward"));
		pr.done++;
		pr.lastDay = today();
		credit(u, reward, TASK, app.getString("title") + "：" + m.getString("statement"));
		return obj("latest_reward", yuan(reward), "latest_reward_message",
				"完成任务「" + app.getString("title") + "：" + m.getString("statement") + "」，获得" + yuanText(reward) + "元");
	}

	// ---------------------------------------------------------------- exchange

	private int dealCount(JSONObject item) {
		Integer n = dealCounts.get(item.getString("id"));
		return item.getIntValue("deal_count") + (n == null ? 0 : n.intValue());
	}

	private JSONObject exchangeList(int type, String base) {
		JSONArray list = new JSONArray();
		for (JSONObject item : items.values()) {
			if (item.getIntValue("type") != type) {
				continue;
			}
			JSONObject o = obj("id", item.getString("id"), "type", type, "title", item.getString("title"),
					"image_url", base + "files/item/" + item.getString("id") + ".png", "deal_count", dealCount(item),
					"money", item.getDoubleValue("money"));
			if (item.getString("game") != null) {
				o.put("apk_url", apkUrl(base, item.getString("game")));
			}
			list.add(o);
		}
		return obj("list", list);
	}

	private static final String[] ACCOUNT_NAMES = { "", "手机号", "QQ号", "游戏ID" };

	private JSONObject exchange(int type, Map<String, String> p) {
		User u = user(p);
		JSONObject item = items.get(need(p, "id"));
		if (item == null || item.getIntValue("type") != type) {
			throw new ApiError(100500, "兑换的商品不存在");
		}
		String account = need(p, "account");
		if (type == 1 && !account.matches("1\\d{10}")) {
			throw new ApiError(100504, "手机号格式不正确");
		}
		if (type == 2 && !account.matches("[1-9]\\d{4,11}")) {
			throw new ApiError(100504, "QQ号格式不正确");
		}
		if (!u.password.equals(need(p, "password"))) {
			throw new ApiError(100502, "密码错误");
		}
		if (u.balance() < cents(item.getDoubleValue("money"))) {
			throw new ApiError(100503, "余额不足");
		}
		Exchange e = new Exchange();
		e.item = item;
		e.account = account;
		e.time = now();
		u.exchanges.add(e);
		Integer n = dealCounts.get(item.getString("id"));
		dealCounts.put(item.getString("id"), n == null ? 1 : n + 1);
		return obj("balance", yuanText(u.balance()));
	}

	private JSONObject exchangeHistory(Map<String, String> p) {
		User u = user(p);
		long processing = catalogue.getIntValue("exchange_processing_seconds") * 1000L;
		JSONArray list = new JSONArray();
		for (int i = u.exchanges.size() - 1; i >= 0; i--) {
			Exchange e = u.exchanges.get(i);
			list.add(obj("title", e.item.getString("title"), "status", now() - e.time >= processing ? 1 : 2,
					"account_name", ACCOUNT_NAMES[e.item.getIntValue("type")], "account_value", e.account,
					"created_at", String.valueOf(e.time / 1000)));
		}
		return obj("list", list);
	}
}
