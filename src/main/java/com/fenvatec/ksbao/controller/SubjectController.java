/*
 * Turns JSON replies from the subject service into Category, SubjectProvince and Subject trees or
 * lists, and delivers each result to the caller's Handler as a Message whose what field carries
 * the outcome. Every asynchronous method parses the reply only when makeMsg has not flagged it,
 * and sends one message per reply. Parse errors become AppException.json and transport failures
 * become AppException.network. Category trees are kept in the context's memory cache, so a later
 * call answers at once without a request. Several methods also update the session's current
 * subject in place, and init must run first to obtain the two services.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.Category;
import com.fenvatec.ksbao.bean.NamedList;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.bean.SubjectProvince;
import com.fenvatec.ksbao.service.SubjectService;
import com.fenvatec.ksbao.service.TestDBService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ImageUtils;
import com.fenvatec.ksbao.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 科目Controller
 */
public class SubjectController extends Controller {
	/** 搜索科目列表成功 */
	public static final int SEARCH_SUCCESS = 10;
	/**
	 * Tag for the verbose log of the raw subject-info reply.
	 */
	public static final String TAG = SubjectController.class.getName();
	private static final long serialVersionUID = 6378037706734177398L;
	private SubjectService subjectService;
	private TestDBService dbService;

	/**
	 * Must run before any other method, because it resolves both services from the application
	 * context and every request or database check goes through them.
	 */
	public void init(Context context) {
		super.init(context);
		subjectService = getContext().getComponent(SubjectService.class);
		dbService = getContext().getComponent(TestDBService.class);
	}

	/**
	 * 获取顶级科目
	 */
	public void getTopCategories(final Handler returnHandler) {
		// The root tree built by an earlier successful call is reused from memory, so no request
		// is made; only successfully parsed trees are stored under this key.
		if (getContext().hasMemCache("top_category")) {
			Message msg = Message.obtain();
			msg.what = SUCCESS;
			msg.obj = getContext().getMemCache("top_category");
			returnHandler.sendMessage(msg);
		} else {
			subjectService.getTopCategories(new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, String content) {
					// makeMsg classifies the raw reply first; the body is parsed only when the
					// reply was not flagged as an error string, and otherwise that flagged message
					// is sent as it is.
					Message msg = makeMsg(content);
					if (msg.what != ERROR_STRING) {
						try {
							JSONObject json = new JSONObject(content);
							JSONArray bodyArray = json.getJSONArray("Body");
							// Each Body entry becomes a child of one synthetic root, with Key as
							// the display name and Value as the subname, and Value also selects
							// the icon; an empty array yields ERROR_STRING carrying the raw
							// content.
							if (bodyArray != null && bodyArray.length() > 0) {
								Category category = new Category();
								for (int i = 0; i < bodyArray.length(); i++) {
									String key = bodyArray.getJSONObject(i)
											.getString("Key");
									String value = bodyArray.getJSONObject(i)
											.getString("Value");
									Category sub = new Category();
									sub.setName(key);
									sub.setSubname(value);
									sub.setIcon(ImageUtils
											.getTopCategoryIcon(value));
									sub.setParent(category);
									category.addChild(sub);
								}
								// Cached before sending, so a repeat call takes the memory path
								// above.
								getContext().setMemCache("top_category",
										category, false);
								msg.what = SUCCESS;
								msg.obj = category;
							} else {
								msg.what = ERROR_STRING;
								msg.obj = content;
							}
						} catch (JSONException e) {
							// Returns right after sending, so the partly built msg is not sent a
							// second time below.
							returnHandler.sendMessage(makeErrorMessage(AppException
									.json(e)));
							return;
						}
					}
					returnHandler.sendMessage(msg);
				}

				public void onFailure(Throwable error) {
					returnHandler.sendMessage(makeErrorMessage(AppException
							.network(error)));
				}
			});
		}
	}

	/**
	 * 科目列表
	 */
	public void getSubjectList(final NamedList category,
			final Handler returnHandler) {
		// The category's subname is the cache key, so each category's tree is cached separately;
		// on a hit the stored tree is sent, not the category passed in.
		String subname = category.getSubname();
		if (getContext().hasMemCache(subname)) {
			NamedList list = (NamedList) getContext().getMemCache(subname);
			Message msg = Message.obtain();
			msg.what = SUCCESS;
			msg.obj = list;
			returnHandler.sendMessage(msg);
		} else {
			subjectService.getSubjectList(category.getSubname(),
					new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, String content) {
							Message msg = makeMsg(content);
							if (msg.what != ERROR_STRING) {
								try {
									JSONObject json = new JSONObject(content);
									JSONArray bodyArray = json
											.getJSONArray("Body");
									if (bodyArray != null
											&& bodyArray.length() > 0) {
										// 有两种结构，一种有地区分类，一种没有地区分类，两种都要处理
										String province = bodyArray
												.getJSONObject(0).getString(
														"Province");
										// Only the first entry's Province decides the layout: if
										// it is 无分类, only entry 0's QuoteDetails are read and
										// become direct children of category; otherwise each entry
										// becomes a SubjectProvince holding its own subjects.
										if (province
												.equalsIgnoreCase("无分类")) {
											// 没有地区分类
											JSONArray quoteArray = bodyArray
													.getJSONObject(0)
													.getJSONArray(
															"QuoteDetails");
											if (quoteArray != null
													&& quoteArray.length() > 0) {
												for (int j = 0; j < quoteArray
														.length(); j++) {
													Subject subject = new Subject();
													subject.setName(quoteArray
															.getJSONObject(j)
															.getString("Key"));
													subject.setSubname(quoteArray
															.getJSONObject(j)
															.getString("Value"));
													// Count arrives as a string and is converted with
													// StringUtils.toInt; every subject inherits the
													// category's icon and takes the category subname as
													// its extra value.
													subject.setCount(StringUtils
															.toInt(quoteArray
																	.getJSONObject(
																			j)
																	.getString(
																			"Count")));
													subject.setIcon(category
															.getIcon());
													subject.setExtra(category
															.getSubname());
													subject.setParent(category);
													category.addChild(subject);
												}
											} else {
												msg.what = NOT_DATA;
												msg.obj = content;
											}
										} else {
											// 有地区分类
											for (int i = 0; i < bodyArray
													.length(); i++) {
												String provinceName = bodyArray
														.getJSONObject(i)
														.getString("Province");
												SubjectProvince provinceSubject = new SubjectProvince();
												provinceSubject
														.setName(provinceName);
												// Province nodes take their icon from the category
												// subname, while the subjects inside them reuse the
												// category's own icon.
												provinceSubject
														.setIcon(ImageUtils
																.getTopCategoryIcon(category
																		.getSubname()));
												provinceSubject
														.setParent(category);
												JSONArray quoteArray = bodyArray
														.getJSONObject(i)
														.getJSONArray(
																"QuoteDetails");
												for (int j = 0; j < quoteArray
														.length(); j++) {
													Subject subject = new Subject();
													subject.setName(quoteArray
															.getJSONObject(j)
															.getString("Key"));
													subject.setSubname(quoteArray
															.getJSONObject(j)
															.getString("Value"));
													subject.setCount(StringUtils
															.toInt(quoteArray
																	.getJSONObject(
																			j)
																	.getString(
																			"Count")));
													subject.setIcon(category
															.getIcon());
													subject.setExtra(category
															.getSubname());
													subject.setParent(provinceSubject);
													provinceSubject
															.addChild(subject);
												}
												// Children are appended to the caller's category
												// object, so that same object, now filled, is both
												// cached and sent.
												category.addChild(provinceSubject);
											}
										}
										getContext().setMemCache(
												category.getSubname(),
												category, false);
										msg.what = SUCCESS;
										msg.obj = category;
									} else {
										msg.what = ERROR_STRING;
										msg.obj = content;
									}
								} catch (JSONException e) {
									msg = makeErrorMessage(AppException
											.json(e));
								}
							}
							returnHandler.sendMessage(msg);
						}

						public void onFailure(Throwable error) {
							returnHandler.sendMessage(makeErrorMessage(AppException
									.network(error)));
						}
					});
		}
	}

	public void getDredge(final Handler returnHandler) {
		subjectService.getDredge(new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String content) {
				Message msg = makeMsg(content);
				if (msg.what != -2) {
					try {
						JSONObject json = new JSONObject(content);
						JSONArray bodyArray = json.getJSONArray("Body");
						// One map is built per accepted entry, with keys Subject, Time, Value and
						// QuoteEName copied from Key, EndTime, Value and QuoteEName.
						List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
						Subject cursub = getContext().getSession()
								.getSubject();
						for (int i = 0; i < bodyArray.length(); i++) {
							JSONObject dobj = bodyArray.getJSONObject(i);

							Map<String, Object> to = new HashMap<String, Object>();
							String subject = "";
							subject = dobj.get("Value").toString();
							// Only the part before the first underscore is tested; for example, a
							// Value of ZCYY_01 splits to ZCYY, and the entry is skipped entirely,
							// including the activation check below.
							String[] k = subject.split("_");
							if (k[0].equals("ZCYY") || k[0].equals("ZCJSJ")) {
								continue;
							}
							to.put("Subject", dobj.get("Key"));
							to.put("Time", dobj.get("EndTime"));
							to.put("Value", dobj.get("Value"));
							to.put("QuoteEName", dobj.get("QuoteEName"));
							// The classification_type string resource picks the filter: 2 keeps
							// entries whose QuoteEName equals series_ename, 3 keeps those whose
							// Value equals subject_ename, and any other value keeps all entries.
							if (getContext().getString(
									R.string.classification_type).equals("2")) {
								if (dobj.getString("QuoteEName").equals(
										getContext().getString(
												R.string.series_ename))) {
									items.add(to);
								}
							} else if (getContext().getString(
									R.string.classification_type).equals("3")) {
								if (dobj.getString("Value").equals(
										getContext().getString(
												R.string.subject_ename))) {
									items.add(to);
								}
							} else {
								items.add(to);
							}
							// 判断当前科目是否在已开通科目中
							// 如果在，当前科目为已激活状态
							if (cursub != null
									&& dobj.getString("Value")
											.equalsIgnoreCase(
													cursub.getSubname())) {
								cursub.setActivate(true);
							}
						}
						// With no kept entries the message gets what 10 and no obj, so the
						// receiver must tell that case apart from a list result, which has what 1.
						if (!items.isEmpty()) {
							msg.what = 1;
							msg.obj = items;
						} else {
							msg.what = 10;
						}
					} catch (JSONException e) {
						msg = makeErrorMessage(AppException.json(e));
					}
				}
				returnHandler.sendMessage(msg);
			}

			public void onFailure(Throwable error) {
				returnHandler.sendMessage(makeErrorMessage(AppException
						.network(error)));
			}
		});
	}

	/**
	 * 搜索科目
	 */
	public void getSubjectByKeyword(String keyword, final Handler returnHandler) {
		subjectService.getSubjectByKeyword(keyword,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, String content) {
						Message msg = makeMsg(content);
						if (msg.what != ERROR_STRING) {
							try {
								// Nothing is cached or skipped by prefix here; each entry becomes
								// a Subject with flag 1, with QuoteEName used both as its extra
								// value and as its icon key, and RegisterCount read as an int.
								JSONObject json = new JSONObject(content);
								JSONArray bodyArray = json.getJSONArray("Body");
								List<Subject> subjects = new LinkedList<Subject>();
								for (int i = 0; i < bodyArray.length(); i++) {
									JSONObject subj = bodyArray.getJSONObject(i);
									Subject subject = new Subject();
									subject.setName(subj.getString("Key"));
									subject.setSubname(subj.getString("Value"));
									subject.setExtra(subj
											.getString("QuoteEName"));
									subject.setIcon(ImageUtils
											.getTopCategoryIcon(subject
													.getExtra()));
									subject.setCount(subj
											.getInt("RegisterCount"));
									subject.setFlag(1);
									// Only classification type 2 filters here, by extra equal to
									// series_ename; type 3 keeps every result.
									if (getContext().getString(
											R.string.classification_type)
											.equals("2")) {
										if (subject
												.getExtra()
												.equals(getContext().getString(
														R.string.series_ename))) {
											subjects.add(subject);
										}
									} else {
										subjects.add(subject);
									}
								}
								// SEARCH_SUCCESS is used even when filtering leaves the list
								// empty.
								msg.what = SEARCH_SUCCESS;
								msg.obj = subjects;
							} catch (JSONException e) {
								returnHandler.sendMessage(makeErrorMessage(AppException
										.json(e)));
								return;
							}
						}
						returnHandler.sendMessage(msg);
					}

					public void onFailure(Throwable error, String content) {
						// Logs the failure with an empty tag before reporting the network error.
						Log.e("", content, error);
						returnHandler.sendMessage(makeErrorMessage(AppException
								.network(error)));
					}
				});
	}

	/**
	 * 检查题库数据库文件
	 * 
	 * **/
	public boolean checkDbFile() {
		// The content check runs only when the database file exists; a missing file yields false
		// without calling the service's checkDbFile.
		if (!dbService.checkDBExist()) {
			return false;
		}
		return dbService.checkDbFile();
	}

	/**
	 * 获取科目信息
	 */
	public void getSubjectInfo(final Handler returnHandler) {
		subjectService.getSubjectInfo(new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String content) {
				Log.v(TAG, content);
				Message msg = makeMsg(content);
				if (msg.what != -2) {
					try {
						JSONObject json = new JSONObject(content);
						JSONObject body = json.getJSONObject("Body");
						// Updates the session's current subject in place, so a subject must
						// already be set; that same object is sent as obj with what 1.
						Subject subject = getContext().getSession().getSubject();
						subject.setActivate(body.getBoolean("Activation"));
						subject.setTitle(body.getString("Name"));
						subject.setPrice(body.getInt("Price"));
						msg.what = 1;
						msg.obj = subject;
					} catch (JSONException e) {
						msg = makeErrorMessage(AppException.json(e));
					}
				}
				returnHandler.sendMessage(msg);
			}

			public void onFailure(Throwable error) {
				returnHandler.sendMessage(makeErrorMessage(AppException
						.network(error)));
			}
		});
	}

	/**
	 * Builds a manually flagged category with four fixed groups in this order, and addSub fills
	 * each group from the children of category whose icon equals the group's icon.
	 */
	public Category getAddSubClass(NamedList category) {
		Category newCategory = new Category();
		newCategory.setWhetManual(true);
		SubjectProvince yiyao = new SubjectProvince();
		yiyao.setName("医药考试");
		yiyao.setIcon(R.drawable.category_yiyao);
		addSub(yiyao, category);
		yiyao.setParent(newCategory);
		newCategory.addChild(yiyao);

		SubjectProvince jianzhu = new SubjectProvince();
		jianzhu.setName("建筑工程考试");
		jianzhu.setIcon(R.drawable.category_jianzhu);
		addSub(jianzhu, category);
		jianzhu.setParent(newCategory);
		newCategory.addChild(jianzhu);

		SubjectProvince caikuai = new SubjectProvince();
		caikuai.setName("财会经济考试");
		caikuai.setIcon(R.drawable.category_caikuai);
		addSub(caikuai, category);
		caikuai.setParent(newCategory);
		newCategory.addChild(caikuai);

		SubjectProvince qita = new SubjectProvince();
		qita.setName("其他");
		qita.setIcon(R.drawable.category_qita);
		addSub(qita, category);
		qita.setParent(newCategory);
		newCategory.addChild(qita);
		return newCategory;
	}

	/**
	 * Matching children are reparented to add and appended to it, but they also stay in category's
	 * own child list; a child whose icon matches none of the four groups is placed in none.
	 */
	public void addSub(SubjectProvince add, NamedList category) {
		List<NamedList> list = category.getChildList();
		for (int i = 0; i < list.size(); i++) {
			if (add.getIcon() == list.get(i).getIcon()) {
				list.get(i).setParent(add);
				add.addChild(list.get(i));
			}
		}
	}

	public void getFreeSubject(final Handler returnHandler) {
		subjectService.getFreeSubject(new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String content) {
				Message msg = makeMsg(content);
				if (msg.what != -2) {
					try {
						JSONObject json = new JSONObject(content);
						JSONArray bodyArray = json.getJSONArray("Body");
						// Each free subject gets flag -1 and keeps only Key and Value.
						List<Subject> items = new LinkedList<Subject>();
						Subject cursub = getContext().getSession()
								.getSubject();
						for (int i = 0; i < bodyArray.length(); i++) {
							JSONObject dobj = bodyArray.getJSONObject(i);
							Subject subject = new Subject();
							subject.setName(dobj.getString("Key"));
							subject.setSubname(dobj.getString("Value"));
							subject.setFlag(-1);
							items.add(subject);
							// 判断当前科目是否为免费科目
							// 如果是，当前科目为已激活状态
							if (cursub != null
									&& cursub
											.getSubname()
											.equalsIgnoreCase(
													dobj.getString("Value"))) {
								cursub.setActivate(true);
								cursub.setFree(true);
							}
						}
						// what is 1 even when Body is empty.
						msg.what = 1;
						msg.obj = items;
					} catch (JSONException e) {
						returnHandler.sendMessage(makeErrorMessage(AppException
								.json(e)));
						return;
					}
				}
				returnHandler.sendMessage(msg);
			}

			public void onFailure(Throwable error) {
				returnHandler.sendMessage(makeErrorMessage(AppException
						.network(error)));
			}
		});
	}
}
