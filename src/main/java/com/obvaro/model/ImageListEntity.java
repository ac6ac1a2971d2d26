/*
 * Serializable holder for a list of image entries plus a count of chosen images, with int codes
 * that name ways of viewing them.
 */
package com.obvaro.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title:图片切换
 */
public class ImageListEntity implements Serializable {

	/** 查看大图 **/
	public static final int SHOW_BIG_HEAD = 145;
	/** 查看详情 **/
	public static int SHOW_POST_DETAIL_IMG = 146;
	/** 查看本地文件 **/
	public static int SHOW_LOCAL_FILE_IMG = 147;

	/**
	 * 已经选择的图片总数
	 */
	public int chooseImgCount;
	/* 图片信息 */
	public List<EUploadImg> imgList = new ArrayList<EUploadImg>();

	/**
	 * One image entry with its list position, URL or local file name, description state, source
	 * screen and pixel size. It is Serializable so the whole list serializes with its parent.
	 */
	public static class EUploadImg implements Serializable {
		/* 图片在list中的id */
		public int imgId;
		public int index;

		public String imgUrl;
		public String fileName;

		/*
		 * 是否是1号图片 数值为1无描述图 数值显示为0则表示改图片无描述
		 * 如果是从详情中查看显示始终默认为1有描述图且无删除键
		 */
		public String descFormation;
		// 0表示无描述，1表示从发布界面中跳出，2表示从详情中跳转过来
		public int showFrom;

		/** 以下是图片信息 **/
		public int width;
		public int height;

	}
}
