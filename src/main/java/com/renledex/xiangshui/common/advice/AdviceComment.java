/*
 * Turns a JSON payload of sleep comment and advice texts into per-language maps held by one
 * AdviceComment. parseJson reads the top-level "data" object and stores its version. It then picks
 * a language through LanguageUtil and fills the comment and advice maps for that language, and
 * after that fills the English pair from "en_usAdvices". Comment maps come from parseComment1 for
 * four fixed Comment_* keys, and advice maps come from parseAdvice over every key of the same
 * language object. Both rely on jsonArray2List for string arrays, and JSON errors are caught and
 * logged rather than thrown, so a caller always gets an object back, possibly with null or partly
 * filled maps.
 */
package com.renledex.xiangshui.common.advice;

import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.advice.bean.SleepAdviceVo;
import com.renledex.xiangshui.common.advice.bean.SleepCommentVo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain holder with one comment map and one advice map per language. Comment maps are keyed by
 * Comment_day, Comment_night, Comment_week and Comment_month, and advice maps by the entry's key
 * in the JSON. Getters hand back the stored map itself, not a copy.
 */
public class AdviceComment {
	/**
	 * Prefix for every log line written by parseJson.
	 */
	static String TAG = AdviceComment.class.getSimpleName();
	/**
	 * parseJson sets only the pair for the detected language plus the English pair; every other
	 * pair stays null unless a setter fills it, so readers must expect null here.
	 */
	private Map<String, SleepCommentVo> zhComments;
	private Map<String, SleepAdviceVo> zhAdvices;
	private Map<String, SleepCommentVo> enComments;
	private Map<String, SleepAdviceVo> enAdvices;
	private Map<String, SleepCommentVo> zh_twComments;
	private Map<String, SleepAdviceVo> zh_twAdvices;
	private Map<String, SleepCommentVo> nlComments;
	private Map<String, SleepAdviceVo> nlAdvices;
	private Map<String, SleepCommentVo> frComments;
	private Map<String, SleepAdviceVo> frAdvices;
	private Map<String, SleepCommentVo> deComments;
	private Map<String, SleepAdviceVo> deAdvices;
	private Map<String, SleepCommentVo> itComments;
	private Map<String, SleepAdviceVo> itAdvices;
	private Map<String, SleepCommentVo> ruComments;
	private Map<String, SleepAdviceVo> ruAdvices;
	private Map<String, SleepCommentVo> esComments;
	private Map<String, SleepAdviceVo> esAdvices;
	private Map<String, SleepCommentVo> jaComments;
	private Map<String, SleepAdviceVo> jaAdvices;
	public Map<String, SleepAdviceVo> getZhAdvices() {
		return zhAdvices;
	}

	public void setZhAdvices(Map<String, SleepAdviceVo> zhAdvices) {
		this.zhAdvices = zhAdvices;
	}

	public Map<String, SleepAdviceVo> getEnAdvices() {
		return enAdvices;
	}

	public void setEnAdvices(Map<String, SleepAdviceVo> enAdvices) {
		this.enAdvices = enAdvices;
	}

	public Map<String, SleepAdviceVo> getZh_twAdvices() {
		return zh_twAdvices;
	}

	public void setZh_twAdvices(Map<String, SleepAdviceVo> zh_twAdvices) {
		this.zh_twAdvices = zh_twAdvices;
	}

	public Map<String, SleepCommentVo> getZh_twComments() {
		return zh_twComments;
	}

	public void setZh_twComments(Map<String, SleepCommentVo> zh_twComments) {
		this.zh_twComments = zh_twComments;
	}

	public Map<String, SleepAdviceVo> getNlAdvices() {
		return nlAdvices;
	}

	public Map<String, SleepAdviceVo> getFrAdvices() {
		return frAdvices;
	}

	public Map<String, SleepCommentVo> getNlComments() {
		return nlComments;
	}

	public Map<String, SleepCommentVo> getFrComments() {
		return frComments;
	}

	public Map<String, SleepAdviceVo> getDeAdvices() {
		return deAdvices;
	}

	public Map<String, SleepAdviceVo> getItAdvices() {
		return itAdvices;
	}

	public Map<String, SleepCommentVo> getDeComments() {
		return deComments;
	}

	public Map<String, SleepCommentVo> getItComments() {
		return itComments;
	}

	public Map<String, SleepAdviceVo> getRuAdvices() {
		return ruAdvices;
	}

	public Map<String, SleepAdviceVo> getEsAdvices() {
		return esAdvices;
	}

	public Map<String, SleepCommentVo> getRuComments() {
		return ruComments;
	}

	public Map<String, SleepCommentVo> getEsComments() {
		return esComments;
	}

	public Map<String, SleepCommentVo> getZhComments() {
		return zhComments;
	}

	public void setZhComments(Map<String, SleepCommentVo> zhComments) {
		this.zhComments = zhComments;
	}

	public Map<String, SleepCommentVo> getEnComments() {
		return enComments;
	}

	public void setEnComments(Map<String, SleepCommentVo> enComments) {
		this.enComments = enComments;
	}

	/**
	 * Holds data.version when parseJson got that far; stays 0 when the input is empty or parsing
	 * fails before the version is read.
	 */
	public int getVerson() {
		return Verson;
	}

	public void setVerson(int verson) {
		Verson = verson;
	}

	private int Verson;

	/**
	 * Instance variant not called by parseJson: it treats every key of the given object as a
	 * comment entry. An entry that is not an object, or lacks any of the six fields, throws inside
	 * the loop and only that key is dropped.
	 */
	public Map<String, SleepCommentVo> parseComment(JSONObject json) {
		Map<String, SleepCommentVo> maps = new HashMap<String, SleepCommentVo>();
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			try {
				JSONObject advicJson = json.getJSONObject(key);
				SleepCommentVo comm = new SleepCommentVo();
				comm.setName(advicJson.getString("name"));
				comm.setGood(jsonArray2List(advicJson.getJSONArray("good")));
				comm.setNormal(jsonArray2List(advicJson.getJSONArray("normal")));
				comm.setPoor(jsonArray2List(advicJson.getJSONArray("poor")));
				comm.setWonderful(jsonArray2List(advicJson
						.getJSONArray("wonderful")));
				comm.setRisks(jsonArray2List(advicJson.getJSONArray("risks")));
				// Put happens only after all six reads succeed, so this map never holds a partly
				// filled comment.
				maps.put(key, comm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return maps;
	}

	/**
	 * Parses one comment object and, unlike parseComment, returns the bean even on failure. Fields
	 * read before the failing key keep their values. For example, if "poor" is missing, name, good
	 * and normal are set, while poor, wonderful and risks keep whatever the bean starts with.
	 */
	public static SleepCommentVo parseComment1(JSONObject advicJson) {
		SleepCommentVo comm = new SleepCommentVo();
		try {
			comm.setName(advicJson.getString("name"));
			comm.setGood(jsonArray2List(advicJson.getJSONArray("good")));
			comm.setNormal(jsonArray2List(advicJson.getJSONArray("normal")));
			comm.setPoor(jsonArray2List(advicJson.getJSONArray("poor")));
			comm.setWonderful(jsonArray2List(advicJson
					.getJSONArray("wonderful")));
			comm.setRisks(jsonArray2List(advicJson.getJSONArray("risks")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comm;
	}

	/**
	 * Builds the advice map from every key of a language object. The same object also carries the
	 * Comment_* entries, which parseJson reads separately; those land here only if they have an
	 * "advices" key.
	 */
	public static Map<String, SleepAdviceVo> parseAdvice(JSONObject json) {
		Map<String, SleepAdviceVo> maps = new HashMap<String, SleepAdviceVo>();
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			try {
				JSONObject jsonObj = json.getJSONObject(key);
				// Entries without "advices" are skipped silently, with no log line.
				if (!jsonObj.has("advices")) {
					continue;
				}
				// All ten fields below are required; a missing one throws before the put, so the
				// key is dropped whole rather than stored half-filled.
				SleepAdviceVo sleepAdvice = new SleepAdviceVo();
				String name = jsonObj.getString("name");
				sleepAdvice.setName(name);
				sleepAdvice
						.setAdvices(jsonArray2List(jsonObj
								.getJSONArray("advices")));
				sleepAdvice.setAdvicesTitle(jsonObj.getString("advicesTitle"));
				sleepAdvice.setFactor(jsonObj.getString("factor"));
				sleepAdvice.setFactorTitle(jsonObj.getString("factorTitle"));
				sleepAdvice.setRisks(jsonArray2List(jsonObj
						.getJSONArray("risks")));
				sleepAdvice.setRisksTitle(jsonObj.getString("risksTitle"));
				sleepAdvice.setTitle(jsonObj.getString("title"));
				sleepAdvice.setWhat(jsonObj.getString("what"));
				sleepAdvice.setWhatTitle(jsonObj.getString("whatTitle"));
				sleepAdvice.setIconUrl(jsonObj.getString("iconUrl"));

				maps.put(key, sleepAdvice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return maps;
	}

	/**
	 * Copies a JSON array into a list of strings in index order; an empty array gives an empty
	 * list.
	 */
	public static List<String> jsonArray2List(JSONArray json) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < json.length(); i++) {
			try {
				// A failing element is logged and skipped, so the list can be shorter than the
				// array: a 3-element array whose index 1 fails yields a 2-element list holding
				// elements 0 and 2.
				list.add(json.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Entry point for the whole payload; always returns a non-null AdviceComment.
	 */
	public static AdviceComment parseJson(String result) {
		AdviceComment comm = new AdviceComment();

		// Null or empty input returns a fresh object with every map null and version 0.
		if (TextUtils.isEmpty(result)) {
			LogUtil.logTemp(TAG
					+ "   parseJson   传入字符串为空");
			return comm;
		}

		try {
			// Malformed text throws here and goes straight to the catch, so nothing beyond the
			// defaults is set.
			JSONObject obj = new JSONObject(result);
			JSONObject data = obj.getJSONObject("data");
			// Version is stored before any language work, so it survives a later failure in the
			// branches below.
			comm.setVerson(data.getInt("version"));
			// Needs the application instance to be available; the returned code decides which
			// branch below runs.
			String language = LanguageUtil.getLanguageFromAssign(SleepaceApplication.getInstance());

			LogUtil.logTemp(TAG + "   当前语言：" + language);
			// Exact string match; a code not listed here matches no branch and only the English
			// pair gets filled.
			if ("zh-cn".equals(language)) {
				JSONObject zhAdvice = data.getJSONObject("zh_cnAdvices");
				Map<String, SleepCommentVo> maps = new HashMap<String, SleepCommentVo>();
				// If the language object lacks any of the four Comment_* keys, getJSONObject
				// throws. That leaves the whole try, so neither this language's maps nor the
				// English maps get set.
				maps.put("Comment_day",
						parseComment1(zhAdvice.getJSONObject("Comment_day")));
				maps.put("Comment_night",
						parseComment1(zhAdvice.getJSONObject("Comment_night")));
				maps.put("Comment_month",
						parseComment1(zhAdvice.getJSONObject("Comment_month")));
				maps.put("Comment_week",
						parseComment1(zhAdvice.getJSONObject("Comment_week")));
				comm.setZhComments(maps);
				// Advice parsing runs over the same language object used for the comments above.
				comm.setZhAdvices(parseAdvice(zhAdvice));
			} else if ("zh-tw".equals(language)) {
				// The "zh-tw" branch reads "zh_twAdvices" and fills the zh_tw pair; the branches
				// below follow the same pattern with their own key.
				JSONObject zhAdvice = data.getJSONObject("zh_twAdvices");
				Map<String, SleepCommentVo> maps = new HashMap<String, SleepCommentVo>();
				maps.put("Comment_day",
						parseComment1(zhAdvice.getJSONObject("Comment_day")));
				maps.put("Comment_night",
						parseComment1(zhAdvice.getJSONObject("Comment_night")));
				maps.put("Comment_month",
						parseComment1(zhAdvice.getJSONObject("Comment_month")));
				maps.put("Comment_week",
						parseComment1(zhAdvice.getJSONObject("Comment_week")));
				comm.setZh_twComments(maps);
				comm.setZh_twAdvices(parseAdvice(zhAdvice));
			} else if ("nl".equals(language)) {
				JSONObject nlAdvice = data.getJSONObject("nlAdvices");
				Map<String, SleepCommentVo> maps = new HashMap<String, SleepCommentVo>();
				maps.put("Comment_day",
						parseComment1(nlAdvice.getJSONObject("Comment_day")));
				maps.put("Comment_night",
						parseComment1(nlAdvice.getJSONObject("Comment_night")));
				maps.put("Comment_month",
						parseComment1(nlAdvice.getJSONObject("Comment_month")));
				maps.put("Comment_week",
						parseComment1(nlAdvice.getJSONObject("Comment_week")));
				comm.setNlComments(maps);
				comm.setNlAdvices(parseAdvice(nlAdvice));
			} else if ("fr".equals(language)) {
				JSONObject frAdvice = data.getJSONObject("frAdvices");
				Map<String, SleepCommentVo> maps = new HashMap<String, SleepCommentVo>();
				maps.put("Comment_day",
						parseComment1(frAdvice.getJSONObject("Comment_day")));
				maps.put("Comment_night",
						parseComment1(frAdvice.getJSONObject("Comment_night")));
				maps.put("Comment_month",
						parseComment1(frAdvice.getJSONObject("Comment_month")));
				maps.put("Comment_week",
						parseComment1(frAdvice.getJSONObject("Comment_week")));
				comm.setFrComments(maps);
				comm.setFrAdvices(parseAdvice(frAdvice));
			} else if ("de".equals(language)) {
				JSONObject deAdvice = data.getJSONObject("deAdvices");
				Map<String, SleepCommentVo> maps = new HashMap<String, SleepCommentVo>();
				maps.put("Comment_day",
						parseComment1(deAdvice.getJSONObject("Comment_day")));
				maps.put("Comment_night",
						parseComment1(deAdvice.getJSONObject("Comment_night")));
				maps.put("Comment_month",
						parseComment1(deAdvice.getJSONObject("Comment_month")));
				maps.put("Comment_week",
						parseComment1(deAdvice.getJSONObject("Comment_week")));
				comm.setDeComments(maps);
				comm.setDeAdvices(parseAdvice(deAdvice));
			} else if ("it".equals(language)) {
				JSONObject itAdvice = data.getJSONObject("itAdvices");
				Map<String, SleepCommentVo> maps = new HashMap<String, SleepCommentVo>();
				maps.put("Comment_day",
						parseComment1(itAdvice.getJSONObject("Comment_day")));
				maps.put("Comment_night",
						parseComment1(itAdvice.getJSONObject("Comment_night")));
				maps.put("Comment_month",
						parseComment1(itAdvice.getJSONObject("Comment_month")));
				maps.put("Comment_week",
						parseComment1(itAdvice.getJSONObject("Comment_week")));
				comm.setItComments(maps);
				comm.setItAdvices(parseAdvice(itAdvice));
			} else if ("ru".equals(language)) {
				JSONObject ruAdvice = data.getJSONObject("ruAdvices");
				Map<String, SleepCommentVo> maps = new HashMap<String, SleepCommentVo>();
				maps.put("Comment_day",
						parseComment1(ruAdvice.getJSONObject("Comment_day")));
				maps.put("Comment_night",
						parseComment1(ruAdvice.getJSONObject("Comment_night")));
				maps.put("Comment_month",
						parseComment1(ruAdvice.getJSONObject("Comment_month")));
				maps.put("Comment_week",
						parseComment1(ruAdvice.getJSONObject("Comment_week")));
				comm.setRuComments(maps);
				comm.setRuAdvices(parseAdvice(ruAdvice));
			} else if ("es".equals(language)) {
				JSONObject esAdvice = data.getJSONObject("esAdvices");
				Map<String, SleepCommentVo> maps = new HashMap<String, SleepCommentVo>();
				maps.put("Comment_day",
						parseComment1(esAdvice.getJSONObject("Comment_day")));
				maps.put("Comment_night",
						parseComment1(esAdvice.getJSONObject("Comment_night")));
				maps.put("Comment_month",
						parseComment1(esAdvice.getJSONObject("Comment_month")));
				maps.put("Comment_week",
						parseComment1(esAdvice.getJSONObject("Comment_week")));
				comm.setEsComments(maps);
				comm.setEsAdvices(parseAdvice(esAdvice));
			} else if ("ja".equals(language)) {
				JSONObject jaAdvice = data.getJSONObject("jaAdvices");
				// Same steps as the other branches, written with the diamond form.
				Map<String, SleepCommentVo> maps = new HashMap<>();
				maps.put("Comment_day",
						parseComment1(jaAdvice.getJSONObject("Comment_day")));
				maps.put("Comment_night",
						parseComment1(jaAdvice.getJSONObject("Comment_night")));
				maps.put("Comment_month",
						parseComment1(jaAdvice.getJSONObject("Comment_month")));
				maps.put("Comment_week",
						parseComment1(jaAdvice.getJSONObject("Comment_week")));
				comm.setJaComments(maps);
				comm.setJaAdvices(parseAdvice(jaAdvice));
			}

			// English texts are parsed regardless of the current language
			JSONObject enAdvices = data.getJSONObject("en_usAdvices");
			// Reached only when the chosen branch finished without throwing; "en_usAdvices" is
			// required for every language, so its absence leaves the English maps null.
			Map<String, SleepCommentVo> maps = new HashMap<String, SleepCommentVo>();
			maps.put("Comment_day",
					parseComment1(enAdvices.getJSONObject("Comment_day")));
			maps.put("Comment_night",
					parseComment1(enAdvices.getJSONObject("Comment_night")));
			maps.put("Comment_month",
					parseComment1(enAdvices.getJSONObject("Comment_month")));
			maps.put("Comment_week",
					parseComment1(enAdvices.getJSONObject("Comment_week")));
			comm.setEnComments(maps);
			comm.setEnAdvices(parseAdvice(enAdvices));

		} catch (JSONException e) {
			// The object returned below keeps whatever was set before the failure. For example,
			// with language "fr" and frAdvices missing Comment_week, the version is set but both
			// the fr maps and the English maps stay null.
			LogUtil.logTemp(TAG + "  解析出错：" + e.toString());
			e.printStackTrace();

		}
		return comm;
	}

	/**
	 * Setters used by the parseJson branches; each one stores the given map reference directly.
	 */
	public void setNlAdvices(Map<String, SleepAdviceVo> nlAdvices) {
		this.nlAdvices = nlAdvices;
	}

	public void setFrAdvices(Map<String, SleepAdviceVo> frAdvices) {
		this.frAdvices = frAdvices;
	}

	public void setNlComments(Map<String, SleepCommentVo> nlComments) {
		this.nlComments = nlComments;
	}

	public void setFrComments(Map<String, SleepCommentVo> frComments) {
		this.frComments = frComments;
	}

	public void setDeAdvices(Map<String, SleepAdviceVo> deAdvices) {
		this.deAdvices = deAdvices;
	}

	public void setItAdvices(Map<String, SleepAdviceVo> itAdvices) {
		this.itAdvices = itAdvices;
	}

	public void setDeComments(Map<String, SleepCommentVo> deComments) {
		this.deComments = deComments;
	}

	public void setItComments(Map<String, SleepCommentVo> itComments) {
		this.itComments = itComments;
	}

	public void setRuAdvices(Map<String, SleepAdviceVo> ruAdvices) {
		this.ruAdvices = ruAdvices;
	}

	public void setEsAdvices(Map<String, SleepAdviceVo> esAdvices) {
		this.esAdvices = esAdvices;
	}

	public void setRuComments(Map<String, SleepCommentVo> ruComments) {
		this.ruComments = ruComments;
	}

	public void setEsComments(Map<String, SleepCommentVo> esComments) {
		this.esComments = esComments;
	}

	/**
	 * The ja pair is filled only by the "ja" branch of parseJson.
	 */
	public Map<String, SleepAdviceVo> getJaAdvices() {
		return jaAdvices;
	}

	public void setJaAdvices(Map<String, SleepAdviceVo> jaAdvices) {
		this.jaAdvices = jaAdvices;
	}

	public Map<String, SleepCommentVo> getJaComments() {
		return jaComments;
	}

	public void setJaComments(Map<String, SleepCommentVo> jaComments) {
		this.jaComments = jaComments;
	}
}
