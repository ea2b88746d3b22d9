/*
 * Enumerates the kinds of question practice, each with a Chinese display name, an English key and
 * a numeric code, and maps stored codes back to constants.
 */
package com.fenvatec.ksbao.bean;

public enum TestKind
{
	ChapterTest("章节练习", "tkChapterTest", 1), // 章节练习
	RandExam("模拟考试", "tkRandExam", 2), // 模拟考试
	HistoryTest("温习", "tkHistoryTest", 3), // 温习
	FavTest("我的收藏", "tkFavTest", 4), // 收藏
	StarTest("星级试题", "tkStarTest", 5), // 星级试题
	FindTest("查找试题", "tkFindTest", 6), // 查找试题
	ErrTest("错题重做", "tkErrTest", 7), // 错题重做
	UserNote("用户笔记", "tkUserNote", 8), // 用户笔记
	ChapterCheck("章节测验", "tkChapterCheck", 9), // 章节测验
	ErrTop("错题排行", "tkErrTop", 10), // 错题排行
	FavTop("收藏排行", "tkFavTop", 11), // 收藏排行
	RandomTest("随机练习", "tkRandomTest", 12), // 随机练习
	Unknown("未知", "unknown", 12), // 未知
	QuickTest("快速练习", "tkQuickTest", 13); // 快速练习

	private String name;
	private String ename;
	private int value;

	private TestKind(String name, String ename, int value)
	{
		this.name = name;
		this.ename = ename;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getEName()
	{
		return ename;
	}

	public int getValue()
	{
		return value;
	}
	
	/**
	 * Scans constants in declaration order and returns the first with a matching code, so 12
	 * yields RandomTest rather than Unknown; codes matching none, such as 0, yield Unknown.
	 */
	public static TestKind valueOfRaw(int value)
	{
		for(TestKind testKind : TestKind.values())
		{
			if(testKind.getValue()==value)
			{
				return testKind;
			}
		}
		return TestKind.Unknown;
	};
}
