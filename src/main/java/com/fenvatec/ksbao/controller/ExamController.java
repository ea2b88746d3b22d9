/*
 * Builds exam papers from the local question database and sends the app's exam requests (chapter
 * tests, rankings, wrong-answer redo, collections, random and mock papers) to ExamService or
 * TestRankingService, each with a response handler that gets this controller and the caller's
 * Handler. init must run first, because it fills the four service fields that every other method
 * uses. analyzeTest turns a paper JSON into Topic objects: it routes each section to a process*
 * method, and that method looks each question id up in TestDBService and appends the topics to one
 * shared list. getChapterList parses and caches a three-level chapter tree, and the save and load
 * methods pass finished papers to RecordService.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.Chapter;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Source;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.common.ExamHelper;
import com.fenvatec.ksbao.service.ExamService;
import com.fenvatec.ksbao.service.RecordService;
import com.fenvatec.ksbao.service.TestDBService;
import com.fenvatec.ksbao.service.TestRankingService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamController extends Controller {
	private static final long serialVersionUID = 8323880814575749295L;
	static final String TAG = ExamController.class.getName();

	public final static int REQUEST_TEST_FAIL = -200;
	public final static int REQUEST_TEST_SUCCESS = 200;

	/**
	 * Service components looked up in init; each stays null until init has run.
	 */
	private TestDBService dbService;
	private RecordService recordService;
	private TestRankingService testrankingService;
	private ExamService examService;

	@Override
	public void init(Context context) {
		// Runs before the component lookups below, which all go through getContext().
		super.init(context);

		examService = getContext().getComponent(
				ExamService.class);

		dbService = getContext().getComponent(
				TestDBService.class);

		recordService = getContext().getComponent(
				RecordService.class);

		testrankingService = getContext().getComponent(
				TestRankingService.class);
	}

	/**
	 * 根据编号1到5从本地题库取A1型题，组成一份试卷
	 */
	public ExamPaper getTheTopTen() {
		try {
			List<Topic> topicList = new ArrayList<Topic>();
			ExamPaper paperQuery = new ExamPaper();
			// Reads ids 1 to 5 with getTopicByAtenId, so the paper holds five topics at positions
			// 0 to 4, and only the one for id 1 is flagged first.
			for (int i = 1; i < 6; i++) {
				JSONObject testJson = dbService.getTopicByAtenId(i);
				Topic aTopic = new Topic();
				aTopic.setPosition(topicList.size());
				aTopic.setFirst(i == 1 ? true : false);
				aTopic.setType("ATEST");
				// Every topic here gets the fixed A1 style, the A1 description and a score of 1.0,
				// not values from the JSON.
				aTopic.setStyle("A1型题");
				aTopic.setDescription("A1型题：每一道试题下面有A、B、C、D、E五个备选答案。请从中选择一个最佳答案。");
				aTopic.setAid(i);
				aTopic.setScore(1.0);
				aTopic.setId(testJson.getInt("ID"));
				aTopic.setTitle(testJson.getString("Title"));
				aTopic.setAnswer(testJson.getString("Answer"));
				aTopic.setAnalyze(testJson.getString("Explain"));

				JSONArray jsonQues = testJson.getJSONArray("Items");
				for (int k = 0; k < jsonQues.length(); k++) {
					JSONObject jsonOptions = jsonQues.getJSONObject(k);
					// Option text is keyed by the option's Name, with every CRLF pair stripped so
					// the text displays on one line.
					aTopic.getChoiseItems().put(jsonOptions.getString("Name"),
							jsonOptions.getString("Text").replaceAll("\r\n", ""));
				}
				topicList.add(aTopic);
			}
			paperQuery.setTopicList(topicList);
			return paperQuery;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取章节列表，首次调用之后会把获取到的数据存放在内存中，再次调用会直接从内存中取得数据
	 */
	public Source getChapterList() {
		// The cache key includes the subject's subject_ename property, so each subject keeps its
		// own cached tree.
		String key = "ChapterList_"
				+ getContext().getProperty("subject_ename");
		Source chapterList = (Source) getContext().getMemCache(key);

		// On a cache miss the tree is rebuilt from the chapter JSON; a hit returns the cached
		// object as it is.
		if (chapterList == null) {
			chapterList = new Source();
			String jsonStr = dbService.getChapterJson();
			try {
				// The top-level Body array becomes Source nodes under a new root Source, and each
				// node links back to its parent.
				JSONArray _chapterList = new JSONObject(jsonStr)
						.getJSONArray("Body");
				for (int i = 0; i < _chapterList.length(); i++) {
					Source _Source = new Source();
					_Source.setTestNum(_chapterList.getJSONObject(i)
							.getInt("TestNum"));
					_Source.setSortId(_chapterList.getJSONObject(i)
							.getInt("Sortid"));
					_Source.setEnabled(_chapterList.getJSONObject(i)
							.getBoolean("Enabled"));
					_Source.setTotal(_chapterList.getJSONObject(i)
							.getInt("Total"));
					_Source.setDone(_chapterList.getJSONObject(i)
							.getInt("Done"));
					_Source.setCorrectRate(_chapterList.getJSONObject(i)
							.getInt("Correctrate"));
					_Source.setId(_chapterList.getJSONObject(i)
							.getInt("ID"));
					_Source.setParentId(_chapterList.getJSONObject(i)
							.getInt("ParentID"));
					_Source.setNodeType(_chapterList.getJSONObject(i)
							.getString("NodeType"));
					_Source.setName(_chapterList.getJSONObject(i)
							.getString("Name"));
					_Source.setParent(chapterList);
					chapterList.addChild(_Source);

					JSONArray chapter = _chapterList.getJSONObject(i)
							.getJSONArray("Childs");
					// Each Source's Childs array becomes Chapter nodes, with the same fields
					// parsed as at the level above.
					for (int j = 0; j < chapter.length(); j++) {
						Chapter _chapter = new Chapter();
						_chapter.setTestNum(chapter.getJSONObject(j)
								.getInt("TestNum"));
						_chapter.setSortId(chapter.getJSONObject(j)
								.getInt("Sortid"));
						_chapter.setEnabled(chapter.getJSONObject(j)
								.getBoolean("Enabled"));
						_chapter.setTotal(chapter.getJSONObject(j)
								.getInt("Total"));
						_chapter.setDone(chapter.getJSONObject(j)
								.getInt("Done"));
						_chapter.setCorrectRate(chapter.getJSONObject(j)
								.getInt("Correctrate"));
						_chapter.setId(chapter.getJSONObject(j)
								.getInt("ID"));
						_chapter.setParentId(chapter.getJSONObject(j)
								.getInt("ParentID"));
						_chapter.setNodeType(chapter.getJSONObject(j)
								.getString("NodeType"));
						_chapter.setName(chapter.getJSONObject(j)
								.getString("Name"));
						_chapter.setParent(_Source);
						_Source.addChild(_chapter);

						JSONArray sepaList = chapter.getJSONObject(j)
								.getJSONArray("Childs");
						// Each Chapter's Childs array becomes ExamPaper leaves; these read no
						// Sortid, Done, Correctrate or ParentID.
						for (int m = 0; m < sepaList.length(); m++) {
							ExamPaper _examPaper = new ExamPaper();
							_examPaper.setId(sepaList.getJSONObject(m)
									.getInt("ID"));
							_examPaper.setTestNum(sepaList.getJSONObject(m)
									.getInt("TestNum"));
							_examPaper.setEnabled(sepaList.getJSONObject(m)
									.getBoolean("Enabled"));
							_examPaper.setTotal(sepaList.getJSONObject(m)
									.getInt("Total"));
							_examPaper.setNodeType(sepaList
									.getJSONObject(m).getString("NodeType"));
							_examPaper.setName(sepaList.getJSONObject(m)
									.getString("Name"));
							_examPaper.setParent(_chapter);
							// The answer record is read only while logged in; otherwise the
							// paper's subname keeps its default.
							if (getContext().getSession().isLogin()) {
								_examPaper
										.setSubname(recordService
												.getAnswerRecord(_examPaper
														.getId()));
							}
							_chapter.addChild(_examPaper);
						}
					}
				}
				// The tree is cached only after the whole JSON has parsed without error.
				getContext().setMemCache(key, chapterList, false);
			} catch (JSONException e) {
				// On a JSON error a toast is shown and nothing is cached, so the partly built tree
				// is returned and the next call parses again.
				AppException.json(e).makeToast(getContext());
			}
		}
		return chapterList;
	}

	public void getTestTopic(ExamPaper paper, final Handler handler) {
		// The subject comes from the session's current subject subname; the handler also gets the
		// paper object.
		String subject = getContext().getSession().getSubject().getSubname();

		examService.getChapterTests(subject, paper.getId(),
				new ChapterTestsResponseHandler(this, paper, handler));
	}

	public void getRankingCollection(final Handler handler) {
		String subject = getContext().getSession().getSubject().getSubname();

		testrankingService.getRankingCollection(subject,
				new RankingCollectionResponseHandler(this, handler));
	}

	public void getRankingWrong(final Handler handler) {
		String subject = getContext().getSession().getSubject().getSubname();

		testrankingService.getRankingWrong(subject,
				new RankingWrongResponseHandler(this, handler));
	}

	/**
	 * Fills paper's topic list from the JSON and returns the same paper object; parse errors and
	 * id errors propagate to the caller.
	 */
	public ExamPaper analyzeTest(String json, ExamPaper paper) throws Exception {
		JSONObject testJson = new JSONObject(json);
		ArrayList<Topic> topicList = new ArrayList<Topic>();

		// When the string form of Body is "null", the paper is returned without touching its topic
		// list.
		if (!testJson.getString("Body").equalsIgnoreCase("null")) {
			JSONArray sessions = testJson.getJSONObject("Body")
					.getJSONArray("Sessions");
			// Sections are handled in array order, and they all append to one list, so positions
			// run on across sections. Example: three A1 topics followed by two B topics get
			// positions 0 to 4.
			for (int i = 0; i < sessions.length(); i++) {
				JSONObject cj = sessions.getJSONObject(i);

				// Section types are matched ignoring case; a section of any other type adds no
				// topics.
				if (cj.getString("Type").equalsIgnoreCase("ATEST")) {
					processATest(cj, topicList);
				} else if (cj.getString("Type").equalsIgnoreCase("BTEST")) {
					processBTest(cj, topicList);
				} else if (cj.getString("Type").equalsIgnoreCase("A3TEST")) {
					processA3Test(cj, topicList);
				} else if (cj.getString("Type").equalsIgnoreCase("JDTest")) {
					processJDTest(cj, topicList);
				} else if (cj.getString("Type").equalsIgnoreCase("XTest")) {
					processXTest(cj, topicList);
				} else if (cj.getString("Type").equalsIgnoreCase("TKTest")) {
					processTKTest(cj, topicList);
				} else if (cj.getString("Type").equalsIgnoreCase("PDTest")) {
					processPDTest(cj, topicList);
				}
			}
			try {
				paper.setTopicList(topicList);
				return paper;
			} catch (Exception e) {
				System.out.println();
				return paper;
			}
		}
		return paper;
	}

	protected void processPDTest(JSONObject cj, List<Topic> topicList)
			throws Exception {
		// The Testid field lists the question ids to load, and the second comma list is checked
		// against each id to mark favourites. An empty id string splits into one empty element,
		// and parseInt then throws.
		String[] PDTestid = cj.getString("PDTestid").split(",");
		String[] PDTestIds = cj.getString("PDTest").split(",");
		boolean isFirst = true;
		// Ids with no database row are skipped. isFirst stays true until a topic is added, so the
		// first topic actually found is the one marked first.
		for (int k = 0; k < PDTestid.length; k++) {
			int aid = Integer.parseInt(PDTestid[k]);
			JSONObject testJson = dbService.getTopicByAId(aid);
			if (null != testJson) {
				Topic pdTopic = new Topic();
				// Position is the list size before the add, which makes it the topic's index in
				// the whole paper.
				pdTopic.setPosition(topicList.size());
				pdTopic.setFirst(isFirst);
				pdTopic.setScore(cj.getDouble("Score"));
				pdTopic.setType(cj.getString("Type"));
				pdTopic.setStyle(cj.getString("Style"));
				pdTopic.setDescription(cj.getString("Description"));
				pdTopic.setAid(aid);
				pdTopic.setId(testJson.getInt("ID"));
				pdTopic.setsubType(cj.getString("SubType"));
				pdTopic.setTitle(testJson.getString("Title"));
				pdTopic.setAnswer(testJson.getString("Answer"));
				pdTopic.setAnalyze(testJson.getString("Explain"));

				JSONArray jsonQues = testJson.getJSONArray("Items");
				for (int e = 0; e < jsonQues.length(); e++) {
					JSONObject jsonOptions = jsonQues.getJSONObject(e);
					pdTopic.getChoiseItems().put(jsonOptions.getString("Name"),
							jsonOptions.getString("Text").replaceAll("\r\n", ""));
				}
				// favNO is set to 3 when ExamHelper.containsFavId finds aid in this section's
				// second list; otherwise it keeps its default.
				if (ExamHelper.containsFavId(PDTestIds, aid)) {
					pdTopic.setFavNO(3);
				}

				topicList.add(pdTopic);
				isFirst = false;
			}
		}
	}

	protected void processXTest(JSONObject cj, List<Topic> topicList)
			throws Exception {
		System.out.println(cj);
		// Same pattern as the PD section, using the XTestid and XTest keys.
		String[] xTestid = cj.getString("XTestid").split(",");
		String[] xTest = cj.getString("XTest").split(",");
		boolean isFirst = true;

		for (int g = 0; g < xTestid.length; g++) {
			int aid = Integer.parseInt(xTestid[g]);
			JSONObject testJson = dbService.getTopicByAId(aid);
			if (null != testJson) {
				System.out.println("testJson:" + testJson);
				Topic xTopic = new Topic();
				xTopic.setPosition(topicList.size());
				xTopic.setAid(aid);
				xTopic.setFirst(isFirst);
				xTopic.setScore(cj.getDouble("Score"));
				xTopic.setType(cj.getString("Type"));
				xTopic.setStyle(cj.getString("Style"));
				xTopic.setsubType(cj.getString("SubType"));
				xTopic.setDescription(cj.getString("Description"));
				xTopic.setTitle(testJson.getString("Title"));
				xTopic.setId(testJson.getInt("ID"));
				xTopic.setAnswer(testJson.getString("Answer"));
				xTopic.setAnalyze(testJson.getString("Explain"));

				if (ExamHelper.containsFavId(xTest, aid)) {
					xTopic.setFavNO(3);
				}
				JSONArray jsonChoise = testJson.getJSONArray("Items");
				for (int i = 0; i < jsonChoise.length(); i++) {
					JSONObject jsonOptions = jsonChoise.getJSONObject(i);
					xTopic.getChoiseItems().put(jsonOptions.getString("Name"),
							jsonOptions.getString("Text").replaceAll("\r\n", ""));
				}
				topicList.add(xTopic);
				isFirst = false;
			}
		}
	}

	protected void processTKTest(JSONObject cj, List<Topic> topicList)
			throws Exception {
		// TK topics take no option items, only the title, answer and explanation.
		String[] TKTestid = cj.getString("TKTestid").split(",");
		String[] TKTestids = cj.getString("TKTest").split(",");
		boolean isFirst = true;
		for (int h = 0; h < TKTestid.length; h++) {
			int aid = Integer.parseInt(TKTestid[h]);
			JSONObject testJson = dbService.getTopicByAId(aid);
			if (null != testJson) {
				Topic tkTopic = new Topic();
				tkTopic.setPosition(topicList.size());
				tkTopic.setAid(aid);
				tkTopic.setFirst(isFirst);
				tkTopic.setScore(cj.getDouble("Score"));
				tkTopic.setType(cj.getString("Type"));
				tkTopic.setStyle(cj.getString("Style"));
				tkTopic.setsubType(cj.getString("SubType"));
				tkTopic.setDescription(cj.getString("Description"));
				tkTopic.setTitle(testJson.getString("Title"));
				tkTopic.setId(testJson.getInt("ID"));
				tkTopic.setAnswer(testJson.getString("Answer"));
				tkTopic.setAnalyze(testJson.getString("Explain"));

				if (ExamHelper.containsFavId(TKTestids, aid)) {
					tkTopic.setFavNO(3);
				}

				topicList.add(tkTopic);
				isFirst = false;
			}
		}
	}

	protected void processJDTest(JSONObject cj, List<Topic> topicList)
			throws Exception {
		// JD topics are built like TK ones, with no option items.
		String[] JDTestid = cj.getString("JDTestid").split(",");
		String[] JDTestids = cj.getString("JDTest").split(",");

		boolean isFirst = true;

		for (int j = 0; j < JDTestid.length; j++) {
			int aid = Integer.parseInt(JDTestid[j]);
			JSONObject testJson = dbService.getTopicByAId(aid);
			if (null != testJson) {
				Topic JDTopic = new Topic();
				JDTopic.setPosition(topicList.size());
				JDTopic.setAid(aid);
				JDTopic.setFirst(isFirst);
				JDTopic.setScore(cj.getDouble("Score"));
				JDTopic.setType(cj.getString("Type"));
				JDTopic.setStyle(cj.getString("Style"));
				JDTopic.setsubType(cj.getString("SubType"));
				JDTopic.setDescription(cj.getString("Description"));
				JDTopic.setTitle(testJson.getString("Title"));
				JDTopic.setId(testJson.getInt("ID"));
				JDTopic.setAnswer(testJson.getString("Answer"));
				JDTopic.setAnalyze(testJson.getString("Explain"));

				if (ExamHelper.containsFavId(JDTestids, aid)) {
					JDTopic.setFavNO(3);
				}
				topicList.add(JDTopic);
				isFirst = false;
			}
		}
	}

	protected void processA3Test(JSONObject cj, List<Topic> topicList)
			throws Exception {
		// One topic is made for each entry in the row's Items, and all of them share the aid, the
		// row's FrontTitle and the favourite check. Example: an aid with three sub-questions adds
		// three topics with the same aid at consecutive positions.
		String[] a3Testid = cj.getString("A3Testid").split(",");
		String[] a3Testids = cj.getString("A3Test").split(",");
		boolean isFirst = true;

		for (int i = 0; i < a3Testid.length; i++) {
			int aid = Integer.parseInt(a3Testid[i]);

			JSONObject testJson = dbService.getTopicByAId(aid);
			if (null != testJson) {
				JSONArray jsonOptions = testJson.getJSONArray("Items");
				for (int j = 0; j < jsonOptions.length(); j++) {
					JSONObject subTest = jsonOptions.getJSONObject(j);
					Topic a3Topic = new Topic();
					a3Topic.setPosition(topicList.size());
					a3Topic.setAid(aid);
					a3Topic.setFirst(isFirst);
					a3Topic.setScore(cj.getDouble("Score"));
					a3Topic.setType(cj.getString("Type"));
					a3Topic.setStyle(cj.getString("Style"));
					a3Topic.setsubType(cj.getString("SubType"));
					a3Topic.setDescription(cj.getString("Description"));
					a3Topic.setFrontTitle(testJson.getString("FrontTitle"));
					a3Topic.setTitle(subTest.getString("Title"));
					a3Topic.setId(subTest.getInt("ID"));
					a3Topic.setAnswer(subTest.getString("Answer"));
					a3Topic.setAnalyze(subTest.getString("Explain"));
					// Cleared after the first sub-question, so only the first topic of the whole
					// section is marked first.
					isFirst = false;

					if (ExamHelper.containsFavId(a3Testids, aid)) {
						a3Topic.setFavNO(3);
					}

					JSONArray jsonChoise = subTest.getJSONArray("Items");
					for (int i2 = 0; i2 < jsonChoise.length(); i2++) {
						JSONObject jsonOptions2 = jsonChoise.getJSONObject(i2);
						a3Topic.getChoiseItems().put(
								jsonOptions2.getString("Name"),
								jsonOptions2.getString("Text").replaceAll(
										"\r\n", ""));
					}
					topicList.add(a3Topic);
				}
			}
		}
	}

	protected void processBTest(JSONObject cj, List<Topic> topicList)
			throws Exception {
		// Each entry in the row's Items becomes its own topic with that entry's ID, title, answer
		// and explanation.
		String[] bTestid = cj.getString("BTestid").split(",");
		String[] bTests = cj.getString("BTest").split(",");
		boolean isFirst = true;

		for (int b = 0; b < bTestid.length; b++) {
			int aid = Integer.parseInt(bTestid[b]);
			JSONObject testJson = dbService.getTopicByAId(aid);
			if (null != testJson) {
				JSONArray jsonOptions = testJson.getJSONArray("Items");
				for (int j = 0; j < jsonOptions.length(); j++) {
					Topic bTopic = new Topic();
					bTopic.setPosition(topicList.size());
					bTopic.setAid(aid);
					bTopic.setFirst(isFirst);
					bTopic.setType(cj.getString("Type"));
					bTopic.setStyle(cj.getString("Style"));
					bTopic.setScore(cj.getDouble("Score"));
					bTopic.setDescription(cj.getString("Description"));
					isFirst = false;
					JSONObject subTest = jsonOptions.getJSONObject(j);
					bTopic.setId(subTest.getInt("ID"));
					bTopic.setTitle(subTest.getString("Title"));
					bTopic.setAnswer(subTest.getString("Answer"));
					bTopic.setAnalyze(subTest.getString("Explain"));
					bTopic.setsubType(cj.getString("SubType"));
					// The options come from the parent row's ChoiseItems, so every sub-question of
					// one aid gets the same option set.
					JSONArray jsonChoise = testJson.getJSONArray("ChoiseItems");
					for (int b2 = 0; b2 < jsonChoise.length(); b2++) {
						JSONObject jsonOptions2 = jsonChoise.getJSONObject(b2);
						bTopic.getChoiseItems().put(
								jsonOptions2.getString("Name"),
								jsonOptions2.getString("Text").replaceAll(
										"\r\n", ""));
					}

					if (ExamHelper.containsFavId(bTests, aid)) {
						bTopic.setFavNO(3);
					}

					topicList.add(bTopic);

				}
			}
		}
	}

	protected void processATest(JSONObject cj, List<Topic> topicList)
			throws Exception {
		// Builds one topic per found id, with options from that row's Items, in the same way as
		// the PD section.
		String[] aTestid = cj.getString("ATestid").split(",");
		String[] aTests = cj.getString("ATest").split(",");
		boolean isFirst = true;

		for (int k = 0; k < aTestid.length; k++) {
			int aid = Integer.parseInt(aTestid[k]);
			JSONObject testJson = dbService.getTopicByAId(aid);

			if (null != testJson) {
				Topic aTopic = new Topic();

				aTopic.setPosition(topicList.size());
				aTopic.setFirst(isFirst);
				aTopic.setType(cj.getString("Type"));
				aTopic.setStyle(cj.getString("Style"));
				aTopic.setDescription(cj.getString("Description"));
				aTopic.setAid(aid);
				aTopic.setScore(cj.getDouble("Score"));
				aTopic.setId(testJson.getInt("ID"));
				aTopic.setsubType(cj.getString("SubType"));
				aTopic.setTitle(testJson.getString("Title"));
				aTopic.setAnswer(testJson.getString("Answer"));
				aTopic.setAnalyze(testJson.getString("Explain"));

				JSONArray jsonQues = testJson.getJSONArray("Items");
				for (int j = 0; j < jsonQues.length(); j++) {
					JSONObject jsonOptions = jsonQues.getJSONObject(j);
					aTopic.getChoiseItems().put(jsonOptions.getString("Name"),
							jsonOptions.getString("Text").replaceAll("\r\n", ""));
				}

				if (ExamHelper.containsFavId(aTests, aid)) {
					aTopic.setFavNO(3);
				}
				topicList.add(aTopic);
				isFirst = false;
			}
		}
	}

	/**
	 * true adds the topic to favourites through ExamService, and false cancels it.
	 */
	public void setTopicFav(boolean isFav, int topicId) {
		if (isFav) {
			examService.addTopicFav(topicId);
		} else {
			examService.cancelTopicFav(topicId);
		}
	}

	public void assembleSubmitJson(ExamPaper paper, Handler handler)
			throws UnsupportedEncodingException, JSONException {

		// Despite the method name, no JSON is built here; the paper is handed as it is to
		// submitTest, and the handler gets the result.
		examService.submitTest(paper, new SubmitTestResponseHandler(this, handler));
	}

	public void getWrongRedoChapter(Handler handler) {
		examService.getWrongRedoChapter(new WrongRedoChapterResponseHandler(this, handler));
	}

	public void getWrongRedoFreqList(Handler handler) {
		examService.getWrongRedoFreqList(new WrongRedoFreqListResponseHandler(this, handler));
	}

	public void getWrongRedoCurveList(Handler handler) {
		examService.getWrongRedoCurveList(new WrongRedoCurveListResponseHandler(this, handler));
	}

	/**
	 * The id and key are passed to the service unchanged; the curve and frequency variants below
	 * follow the same pattern.
	 */
	public void getWrongRedoChapterTest(int id, String key, Handler handler) {
		examService.getWrongRedoChapterTest(id, key,
				new WrongRedoChapterTestResponseHandler(this, handler));
	}

	public void getWrongRedoCurveTest(int id, String key, Handler handler) {

		examService.getWrongRedoCurveTest(id, key,
				new WrongRedoCurveTestResponseHandler(this, handler));
	}

	public void getWrongRedoFreqTest(int id, String key, Handler handler) {
		examService.getWrongRedoFreqTest(id, key,
				new WrongRedoFreqTestResponseHandler(this, handler));
	}

	public void getRemoveWrongRedoTest(String id, Handler handler) {
		examService.getRemoveWrongRedoTest(id,
				new RemoveWrongRedoTestResponseHandler(this, handler));
	}

	/**
	 * Strips every 共 and 题 and parses what is left. Example: "共20题" becomes 20; any other text
	 * left over makes parseInt throw NumberFormatException.
	 */
	public int getIntTestNum(String testNum) {
		testNum = testNum.replaceAll("共", "");
		testNum = testNum.replaceAll("题", "");
		return Integer.parseInt(testNum);

	}

	public void getRandomTests(final ExamPaper paper, final int testNum,
			final Handler handler) {
		// testNum goes to the service as the number of questions requested; the paper goes to the
		// handler, not to the service.
		examService.getRondomTest(testNum,
				new RandomTestsResponseHandler(this, paper, handler));
	}

	public void getTopicTypes(String subname, final Handler handler) {
		examService.getTopicTypes(subname,
				new TopicTypesResponseHandler(this, handler));
	}

	public void getVirtualExamPaper(List<Map<String, Object>> topicTypeList,
			String time, final Handler handler) {
		examService.getVirtualExamPaper(topicTypeList, time,
				new VirtualExamPaperResponseHandler(this, handler));
	}

	public void getDoLoginVirtualExamPaper(final Handler handler) {
		examService.getDoLoginVirtualExamPaper(
				new LoginVirtualExamPaperResponseHandler(this, handler));
	}

	public long saveToRecord(ExamPaper paper) throws IOException {
		// Papers of test kinds 4, 7, 10, 11 and 12 are not saved and return -1; all other kinds
		// return the result of recordService.save.
		switch (paper.getTestKind()) {
		case 4:
		case 12:
		case 7:
		case 10:
		case 11:
			return -1L;
		default:
			return recordService.save(paper);
		}
	}

	public long saveToAnser(ExamPaper paper) throws IOException {
		// Only test kind 1 is saved as an answer record; every other kind returns -1.
		switch (paper.getTestKind()) {
		case 1:
			return recordService.saveAnserRecord(paper);
		default:
			return -1L;
		}
	}

	public long deleteAllAnswer() {
		return recordService.deleteAllAnswer();
	}

	public List<ExamPaper> getRecordList() {
		return recordService.getList();
	}

	public ExamPaper loadFromRecord(long id) {
		return recordService.load(id);
	}

	public long delRecord(long id) {
		return recordService.delete(id);
	}

	public void getLookForQ(final String askKey, String faceKey, int pageNumber,
			final Handler handler) {
		String subject = getContext().getSession().getSubject().getSubname();

		examService.getLookForQ(subject, askKey, faceKey, pageNumber,
				new LookForQResponseHandler(this, handler));
	}

	public void getMyCollectionList(final Handler handler) {
		String subject = getContext().getSession().getSubject().getSubname();

		examService.getMyCollectionList(subject,
				new CollectionListResponseHandler(this, handler));
	}

	public void getMyCollectionContent(String id, int index, Handler handler) {
		String subject = getContext().getSession().getSubject().getSubname();
		// Builds the path subject/id/20/index/0. Example: subject "abc", id "7" and index 2 give
		// "abc/7/20/2/0"; a null subject becomes the text "null".
		final StringBuilder sb = new StringBuilder(String.valueOf(subject));
		sb.append("/");
		sb.append(id);
		sb.append("/20/");
		sb.append(index);
		sb.append("/0");

		examService.getMyCollectionContent(sb.toString(),
				new CollectionContentResponseHandler(this, handler));
	}

	public void getRemoveMyCollection(String id, Handler handler) {
		examService.getRemoveMyCollection(id,
				new RemoveCollectionResponseHandler(this, handler));
	}

	public void getExamPaperByAId(ExamPaper item, String key,
			final Handler handler) {
		// Only the key goes to the service; item is passed to the response handler, not used in
		// the request.
		examService.getExamPaperByAId(key,
				new ExamPaperByAIdResponseHandler(this, item, handler));
	}
}
