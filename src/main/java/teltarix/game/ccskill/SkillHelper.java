/*
 * Reads from the database the attack skills of the cubes in the member's active group, and keeps
 * each one's texture and animation code. setNow picks one skill by mcId, then builds a frame or
 * lightning player from its code and preloads its sound. play runs that player and plays the
 * sound. The calls must come in the order init, setNow, play: before setNow, codes holds only
 * nulls, and switching on a null String throws a NullPointerException.
 */
package teltarix.game.ccskill;

import android.content.Context;
import android.database.Cursor;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;

/**
 * Holds the skills of the member's active group. _skillImages, _skillCodes and _mcIds are parallel
 * lists: one index means the same skill in all three, so they must be added to and cleared
 * together.
 */
public class SkillHelper {
	public static Context context;
	/**
	 * This texture is loaded into the shared cache when the class is first loaded.
	 */
	public static CCTexture2D guide = CCTextureCache.sharedTextureCache()
			.addImage("guide.png");
	static CCFramesSkill framesSkill;
	static CCLightningSkill lightningSkill;

	
	/**
	 * Soft references let the textures be reclaimed under memory pressure. get() and setNow reload
	 * a cleared entry through loadImage.
	 */
	private static ArrayList<SoftReference<CCTexture2D>> _skillImages =new ArrayList<SoftReference<CCTexture2D> >();
	private static ArrayList<String> _skillCodes = new ArrayList<String>();
	private static ArrayList<Integer> _mcIds = new ArrayList<Integer>();
	/**
	 * The raw sound resource id of the current skill, which setNow sets and play uses.
	 */
	private static int _rawId=0;

	/**
	 * Index into the parallel lists. If setNow finds no match, it keeps its previous value.
	 */
	private static int _nowIndex = 0;
	
	public static void init(Context pcontext){
		context=pcontext;
		DBHelper dbh=new DBHelper(context);	
		String groupId=dbh.getStr("select dbId from memberMCGroup where memberId="+MemberInfo.memberId()+" and status=1");
		String sql="select dbId,mcId from memberMC where [action]=2 and attack>0 and grade<="
				+ MemberInfo.grade()+"  and gId="+groupId;
		
		Cursor cursor = dbh.getCursor(sql);
		// Column 1 is the cube's mcId. The cursor moves forward once per row whether or not the
		// row is skipped.
		cursor.moveToFirst();
		int c = cursor.getCount();
		// Every usable cube gets its skill, as the battle grid shows them all. mcIds already present
		// are skipped, so calling init again adds no duplicates.
		for (int i = 0; i < c; i++) {
			if(!isExist(cursor.getInt(1)))
			{
				String code=dbh.getStr("select aniCode from MagicCube where dbId="+cursor.getString(1));				
		        _skillImages.add(new SoftReference(CCTextureCache.sharedTextureCache().addImage("skill/"+code+".png")));
		        _skillCodes.add(code);
		        _mcIds.add(cursor.getInt(1));
				
			}
			cursor.moveToNext();
		}
	}
	/**
	 * If mcId is not listed, the previous skill is rebuilt. If the lists are empty, get(_nowIndex)
	 * throws.
	 */
	public static void setNow(int mcId){
		
		int c = _mcIds.size();
		for (int i = 0; i < c; i++) {
			if (mcId == _mcIds.get(i))
			{
				_nowIndex=i;
				break;
			}
		}
		// A code has the form kind_count_time_sound, and at least four parts are needed because
		// codes[3] is always read. For example, "0_5_80_3" gives a frame skill with 5 frames over
		// 0.8 s and the sound "attack_3". "1_4_60_2" gives a lightning skill with 4 blinks over
		// 0.6 s and the sound "attack_2".
		codes = _skillCodes.get(_nowIndex).split("_");
	    switch (codes[0]) {
        case "0":
        	// The soft reference may have been cleared since init, so the texture is reloaded
        	// before the frames are cut from it.
        	if(_skillImages.get(_nowIndex).get()==null)
	    		loadImage(_nowIndex);
        	framesSkill=new CCFramesSkill(_skillImages.get(_nowIndex).get(),Integer.parseInt(codes[1]),Float.parseFloat(codes[2]));
            break;
        case "1":
        	lightningSkill=new CCLightningSkill(Integer.parseInt(codes[1]),Float.parseFloat(codes[2]));
            break;
        default:
            break;
        }
	    
	    // getIdentifier returns 0 when no raw resource has this name.
	    _rawId=context.getResources().getIdentifier("attack_"+codes[3],
				"raw", context.getPackageName());
			
		SoundEngine.sharedEngine().preloadEffect(context, _rawId);
	}
	private static String[] codes=new String[4];
	/**
	 * Returns the current skill's texture, reloading it first if it was reclaimed.
	 */
	public static CCTexture2D get()
	{
		if(_skillImages.get(_nowIndex).get()==null)
    		loadImage(_nowIndex);
		return _skillImages.get(_nowIndex).get();
	}

	/**
	 * Unlike get(), this method does not reload. It returns null when mcId is unknown or the
	 * texture was reclaimed.
	 */
	public static CCTexture2D get(int mcId) {
		CCTexture2D re = null;
		int c = _mcIds.size();
		for (int i = 0; i < c; i++) {
			if (mcId == _mcIds.get(i)) {
				re = _skillImages.get(i).get();
				break;
			}
		}
		return re;
	}
	/**
	 * Returns 0 for an unknown mcId, the same as for the first entry.
	 */
	public static int getIndex(int mcId) {
		int re =0;
		int c = _mcIds.size();
		for (int i = 0; i < c; i++) {
			if (mcId == _mcIds.get(i)) {
				re = i;
				break;
			}
		}
		return re;
	}
	
	/**
	 * Dispatches on the kind from the last setNow. For an unknown kind, only the sound plays.
	 */
	public static void play(CCSprite parent, CGPoint point) {
        switch (codes[0]) {
        case "0":
        	framesSkill.play(parent, point);
            break;
        case "1":
        	lightningSkill.play(parent, point);
            break;
        default:
            break;
        }
        SoundEngine.sharedEngine().playEffect(context, _rawId);
	}
	/**
	 * Empties only the three parallel lists: _nowIndex, codes, _rawId and the built players keep
	 * their values.
	 */
	public static void clear(){
		_skillImages.clear();
		_skillCodes.clear();
		_mcIds.clear();
	}
	/**
	 * Replacing the reference at the same index keeps the three lists aligned.
	 */
	private static void loadImage(int index){
		_skillImages.set(index,new  SoftReference<CCTexture2D>(CCTextureCache.sharedTextureCache().addImage("skill/"+_skillCodes.get(index)+".png")));
	}
	private static boolean isExist(int mcId)
	{
		boolean re = false;
		int c = _mcIds.size();
		for (int i = 0; i < c; i++) {
			if (mcId == _mcIds.get(i)) {
				re = true;
				break;
			}
		}
		return re;		
	}
}
