/*
 * Turns the exam guide data from ExamGuideService into results for the UI, either posted to an
 * Android Handler as a Message or returned directly. getExamGuideList(Handler) rebuilds a
 * four-level tree from a flat JSON list, where the length of each InfoID gives its depth and its
 * leading characters name its parent. getExamGuideContent posts the text of one entry, and the
 * remaining methods pass straight through to the service. init must run before any other method
 * because it fetches the service. The two level lists are instance state that each tree build
 * resets and refills.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ExamGuide;
import com.fenvatec.ksbao.bean.NamedList;
import com.fenvatec.ksbao.service.ExamGuideService;
import com.fenvatec.ksbao.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应试指导控制类 <br>
 */
public class ExamGuideController extends Controller {

    private static final long serialVersionUID = -7185593504625466981L;

    private ExamGuideService examGuideService;

    /**
     * Holds the fourth-level entries (12-character InfoID) gathered by the last tree build; they
     * are linked only under third-level nodes.
     */
    private List<ExamGuide> fourList;// 第四层的集合；

    /**
     * Holds the third-level entries (9-character InfoID) gathered by the last tree build, before
     * they are matched to their sections.
     */
    private List<ExamGuide> threeList;// 第三层的集合；

    @Override
    public void init(Context context) {
        super.init(context);
        this.examGuideService = getContext().getComponent(ExamGuideService.class);
    }

    /**
     * 应试指导
     */
    public void getExamGuideList(Handler handler) {
        // Both lists are replaced on every call, so entries from an earlier build cannot leak into
        // this tree.
        threeList = new ArrayList<ExamGuide>();// 第三层的集合；
        fourList = new ArrayList<ExamGuide>();// 第四层的集合；
        String eGuideList = examGuideService.getEGuideList();
        Message msg = Message.obtain();
        // An empty reply, or the literal text error in any case, is not parsed: it is posted as
        // ERROR_STRING with the raw reply as obj.
        if (StringUtils.isEmpty(eGuideList) || eGuideList.equalsIgnoreCase("error")) {
            msg.what = ERROR_STRING;
            msg.obj = eGuideList;
        } else {
            try {
                JSONArray jsonObjs = (new JSONObject(eGuideList)).getJSONArray("Body");
                // An empty Body array is posted as NOT_DATA with no obj, and the method returns
                // early so no tree is sent.
                if (jsonObjs.length() == 0) {
                    msg.what = NOT_DATA;
                    handler.sendMessage(msg);
                    return;
                }
                // The root has no name or InfoID; it only holds the chapters and is what the
                // caller receives on success.
                ExamGuide rootExam = new ExamGuide();
                for (int i = 0; i < jsonObjs.length(); i++) {
                    String title = jsonObjs.getJSONObject(i).getString("Title");
                    String infoID = jsonObjs.getJSONObject(i).getString("InfoID");

                    // First pass: only entries whose InfoID is exactly 3 characters become
                    // chapters, and every other length is skipped here.
                    if (infoID.length() == 3) {
                        ExamGuide chapterObj = new ExamGuide();
                        chapterObj.setName(title);
                        chapterObj.setInfoId(infoID);
                        chapterObj.setParent(rootExam);
                        rootExam.addChild(chapterObj);
                    }

                }

                // Second pass, once per chapter: a 6-character ID is attached to the chapter whose
                // ID equals its first 3 characters, e.g. 001004 goes under 001.
                for (int j = 0; j < rootExam.getChildList().size(); j++) {
                    ExamGuide chapter = (ExamGuide) rootExam.getChildList().get(j);

                    for (int s = 0; s < jsonObjs.length(); s++) {
                        String title = jsonObjs.getJSONObject(s).getString("Title");
                        String infoID = jsonObjs.getJSONObject(s).getString("InfoID");
                        // A node is built for every entry, but it is kept only when it is a
                        // matching section or is added to one of the level lists.
                        ExamGuide section = new ExamGuide();
                        section.setName(title);
                        section.setInfoId(infoID);

                        if (infoID.length() == 6) {
                            String section_infoid = infoID.substring(0, 3);// 第二层根据第一层有规律的找;

                            if (section_infoid.equals(chapter.getInfoId())) {
                                chapter.addChild(section);
                            }
                        } else if (infoID.length() == 9) {// 获取获取第三层的标题，第一次存入容器中；
                            // 9- and 12-character entries are collected only on the first
                            // chapter's pass, so each lands in its list once rather than once per
                            // chapter. With no chapters this loop never runs and both lists stay
                            // empty.
                            if (j == 0) {
                                threeList.add(section);
                            }

                        } else if (infoID.length() == 12) {
                            if (j == 0) {
                                fourList.add(section);

                            }
                        }

                    }
                }

                // 通过第三层的容器为第三层的标题定位到第二层的位置；
                if (threeList.size() > 0) {
                    // Third pass: each section is compared with every collected third-level entry,
                    // and a 9-character ID joins the section whose 6-character ID equals its
                    // prefix, e.g. 001004002 under 001004. This runs only when third-level entries
                    // exist, so without them the 12-character entries find no place in the tree.
                    for (int i = 0; i < rootExam.getChildList().size(); i++) {
                        for (int s = 0; s < ((NamedList) rootExam.getChildList().get(i)).getChildList().size(); s++) {
                            // 取出第二层的对象，然后通过infoid的匹配为它找到第三层的子节点；
                            ExamGuide section = (ExamGuide) ((NamedList) rootExam.getChildList().get(i)).getChildList()
                                    .get(s);

                            for (int k = 0; k < threeList.size(); k++) {
                                String title = threeList.get(k).getName();
                                String infoID = threeList.get(k).getInfoId();

                                // A new node is made for each section compared, so the node
                                // attached to a matching section is a separate object from the
                                // entry in threeList. Fourth-level children are added to that new
                                // node.
                                ExamGuide threeObj = new ExamGuide();
                                threeObj.setName(title);
                                threeObj.setInfoId(infoID);

                                String three_infoid = infoID.substring(0, 6);// 第三层根据第二层有规律的找;
                                if (three_infoid.equals(section.getInfoId())) {
                                    section.addChild(threeObj);
                                }

                                // 通过定位三层的位置，去定位四层;
                                for (int l = 0; l < fourList.size(); l++) {
                                    String four_title = fourList.get(l).getName();
                                    String four_infoID = fourList.get(l).getInfoId();

                                    ExamGuide fourObj = new ExamGuide();
                                    fourObj.setName(four_title);
                                    fourObj.setInfoId(four_infoID);

                                    // A 12-character ID goes under the third-level node whose full
                                    // 9-character ID equals its first 9 characters, e.g.
                                    // 001004002003 under 001004002.
                                    String four_infoid = four_infoID.substring(0, 9);

                                    if (four_infoid.equals(threeObj.getInfoId())) {
                                        threeObj.addChild(fourObj);
                                    }

                                }
                            }
                        }
                    }
                }
                // Reached only when parsing ends without a JSONException; the shared send below
                // then posts the tree.
                msg.what = SUCCESS;
                msg.obj = rootExam;
            } catch (JSONException e) {

                // A JSON failure is posted as its own error message and the method returns, so the
                // msg obtained above is never sent.
                handler.sendMessage(makeErrorMessage(AppException.json(e)));
                return;
            }
        }
        handler.sendMessage(msg);
    }

    /**
     * 获取应试指导内容
     */
    public void getExamGuideContent(long infoId, Handler handler) {
        // Fetches one entry's content by numeric id and applies the same empty-or-error screening
        // as the list call.
        String eGuideList = examGuideService.getEGuideContent(infoId);
        Message msg = Message.obtain();
        if (StringUtils.isEmpty(eGuideList) || eGuideList.equalsIgnoreCase("error")) {
            msg.what = ERROR_STRING;
            msg.obj = eGuideList;
        } else {
            try {
                JSONObject obj = new JSONObject(eGuideList);
                // Body is turned into text whatever its JSON type, so a JSON null arrives as the
                // four letters null and is replaced by a not-found message for the user.
                String body = obj.get("Body").toString();
                if (body.equals("null")) {
                    body = "没有找到相关内容";
                }
                msg.what = SUCCESS;
                msg.obj = body;
            } catch (JSONException e) {
                handler.sendMessage(makeErrorMessage(AppException.json(e)));
                return;
            }
        }
        handler.sendMessage(msg);

    }

    /**
     * A synchronous pass-through to the service: unlike the Handler methods, it posts nothing and
     * does no error screening.
     */
    public List<Map<String, Object>> getExamGuideList(String examId, boolean paging) {

        return examGuideService.getEGuideList(examId, paging);

    }

    /**
     * Content counts as present unless the service returns exactly two double-quote characters, a
     * JSON empty string; the long overload below uses the same test.
     */
    public boolean isContent(String infoId) {
        return !(examGuideService.getEGuideContent(infoId).equals("\"\""));

    }

    public boolean isContent(long infoId) {
        return !(examGuideService.getEGuideContent(infoId).equals("\"\""));

    }

}
