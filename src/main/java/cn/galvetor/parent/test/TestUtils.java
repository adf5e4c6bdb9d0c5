/*
 * Static sample data for tests: fifteen image URLs and fifteen names as public arrays, plus two
 * list helpers that supply no entries.
 */
package cn.galvetor.parent.test;

import cn.galvetor.parent.bean.CommentDetail;
import cn.galvetor.parent.bean.LearningWeekly;

import java.util.ArrayList;
import java.util.List;

public class TestUtils {

	
	/**
	 * The arrays are public and non-final, so any caller can reassign them or change their
	 * entries, and every other reader will see the change.
	 */
	public static String[] imgArr={
		"http://images.example/public/uploadfile/2013/0521/20130521035122826.jpg",
		"http://images.example/public/uploadfile/2013/0521/20130521034939760.jpg",
		"http://images.example/public/uploadfile/2013/0521/20130521034900132.jpg",
		"http://images.example/public/uploadfile/2013/0521/20130521040343805.jpg",
		"http://images.example/public/uploadfile/2014/05/1399693651JUUYNR.jpg",
		"http://images.example/public/uploadfile/2013/0719/20130719120015770.jpg"
	,	"http://images.example/public/uploadfile/2013/0719/20130719120113265.jpg"
	, 	"http://images.example/public/uploadfile/2013/0719/20130719120333830.jpg" 
	,    "http://images.example/public/uploadfile/2013/0719/20130719120419383.jpg" 
	,    "http://images.example/public/uploadfile/2013/0719/20130719120502873.jpg" 
	,    "http://images.example/public/uploadfile/2013/0719/20130719120613276.jpg" 
	,    "http://images.example/public/uploadfile/2013/0719/20130719120713332.jpg" 
	,    "http://images.example/public/uploadfile/2013/0719/20130719120837517.jpg" 
	,    "http://images.example/public/uploadfile/2013/0618/20130618101118153.jpg" 
	,    "http://images.example/public/uploadfile/2013/0618/20130618100755532.jpg" 		
	};
	
	
	
	public static String[] nameArr={
		"张三","赵四","钱五","吴六","郑七","冯八","褚九","卫十","蒋一","沈二","韩三","杨四","朱五","秦六","尤七"			
	};
	
	
	
	/**
	 * Returns a new empty list on each call, so a caller can fill it without affecting any other
	 * caller.
	 */
	public static	List<CommentDetail> getCommentList(){
		List<CommentDetail> commentDetailsList = new ArrayList<CommentDetail>();
		return commentDetailsList;
	}
	
	
	/**
	 * The body is empty, so the passed list is returned to the caller exactly as it was given.
	 */
	public static void getLearningWeeklyList(List<LearningWeekly> learningWeeklyList){
	}
	
	
}
