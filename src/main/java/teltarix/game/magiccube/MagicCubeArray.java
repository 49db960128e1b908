/*
 * Builds and runs the set of magic cubes one side brings to a battle, keeping three shared
 * structures in step: allMC (rows the member owns, with a selected flag and remaining uses),
 * waitMC (cube objects on standby) and warMCIndex (battle slots holding waitMC indices or -1). The
 * level-based constructor fills waitMC directly with up to three rolled cubes; the member
 * constructor only loads allMC, and extractToSelect then draws rows from it into waitMC. Each
 * round, extractToWar fills the slots under an energy budget, actionResult and otherAction turn
 * the slotted cubes into stat arrays, and warOver spends uses and drops finished cubes.
 */
package teltarix.game.magiccube;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import teltarix.tss.database.DBHelper;

public class MagicCubeArray {
	//公有参数
	public int allUseCount;//魔方可使用次数总和
	/**
	 * 编号，魔方Id，使用状态（1为使用，0为未使用），最大使用数量
	 */
	public int[][] allMC;
	public ArrayList<MagicCubeStucture> waitMC;//待战列表
	/**
	 * After the member constructor and after each extractToWar it holds exactly maxWarCount
	 * entries, so callers may read any slot index from 0 to maxWarCount-1.
	 */
	public ArrayList<Integer> warMCIndex;//参战魔方索引
	
	/**
	 * Also the row bound for allMC: the member constructor raises it by grade to size the array,
	 * then shrinks it to the number of rows actually loaded.
	 */
	public int maxCount=10;//最大使用数
	public int maxWaitCount=5;//默认等待魔方数
	public int maxWarCount=3;//默认参战魔方数
	/**
	 * Kept equal to waitMC.size() after extractToSelect and warOver; extractToWar draws random
	 * indices below it.
	 */
	public int waitCount;//当前等待魔方数
	
	public DBHelper dbh;
	public MagicCubeArray(int level,int attackStart,int defenseFrom,int agilityFrom,Context c){
		waitMC=new ArrayList<MagicCubeStucture>();
		if(dbh==null)dbh=new DBHelper(c);
		
		// Picks series -1 cubes whose attack column is at most level+1, strongest first; the loop
		// below keeps only the first three rows.
		String sql="select dbid,name,icoCode,aniCode,series,type,scope,action,ce,"
			+ "life,energy,attack,defense,agility,hitRatio from MagicCube"
			+ " where series=-1 and attack<="+(level+1)+" order by attack desc";
		Cursor allCS=dbh.getCursor(sql);
		allCS.moveToFirst();
		
		int count=0;
		Random rd=new Random(attackStart+System.currentTimeMillis());
		MagicCubeStucture mc;
		int defense,agility,attack;
		while(!allCS.isAfterLast()){
			mc=new MagicCubeStucture();
			mc.dbId=allCS.getInt(0);
			// These rows have no separate cube code, so mcId repeats the database id; the pairing
			// checks in actionResult compare mcId to keep a cube from pairing with itself.
			mc.mcId=allCS.getInt(0);
			mc.name=allCS.getString(1);
			mc.icoCode=allCS.getString(2);
			mc.aniCode=allCS.getString(3);
			mc.series=allCS.getInt(4);
			mc.type=allCS.getInt(5);
			mc.scope=allCS.getInt(6);
			mc.action=allCS.getInt(7);
			mc.ce=allCS.getInt(8);
			//获取一个最大为指标，最小为指标1/5的数值
			defense=(rd.nextInt(defenseFrom+1-defenseFrom/5)+defenseFrom/5);
			agility=(rd.nextInt(agilityFrom+1-agilityFrom/5)+agilityFrom/5);
			attack=(rd.nextInt(attackStart+1-attackStart/5)+attackStart/5);
			// Order is life, energy, attack, defense, agility, hitRatio; life, energy and hitRatio
			// come from the row, while the rolled three replace the row's attack, defense and
			// agility columns.
			mc.setData(allCS.getFloat(9),allCS.getFloat(10), attack, defense,agility,allCS.getFloat(14));
			waitMC.add(mc);
			Log.d("魔方初始化","编码:"+count+",life:"+allCS.getFloat(9)+",energy:"+allCS.getFloat(10)+",attack:"+attack+",defense:"+defense+",agility:"+agility+",hitratio:"+allCS.getFloat(14));
			count++;
			// Three is also the default maxWarCount, so every slot can hold one of these cubes.
			if(count>=3)break;
			allCS.moveToNext();
		}
		
		waitCount=count;
		allCS.close();
	}
	/**
	 * 构造出所有玩家魔方，初始化时调用此构造
	 * @param memberId
	 * @param memberGrade
	 * @param c
	 */
	public MagicCubeArray(String memberId,int memberGrade,Context c){
		allUseCount=0;
		waitMC=new ArrayList<MagicCubeStucture>();
		//最大使用数随等级提高而提高
		maxCount+=memberGrade;
		if(dbh==null)dbh=new DBHelper(c);
		
		//查询成员魔方组
		String sql="select dbId from memberMCGroup where memberId="+memberId+" and status=1";
		String gId=dbh.getStr(sql);
		sql="select dbId,mcId,maxUseCount from memberMC where gId="+gId;
		Cursor allCS=dbh.getCursor(sql);
		
		int count=0;
		//数组初始化为最大使用数
		allMC=new int[maxCount][4];
		allCS.moveToFirst();
		String mcStr="";
		while(!allCS.isAfterLast()){
			//魔方数据库ID
			allMC[count][0]=allCS.getInt(0);
			//魔方编码
			allMC[count][1]=allCS.getInt(1);
			//使用状态,0为未使用,1为使用
			allMC[count][2]=0;
			//构造最大使用数,根据魔方组内等级计算得
			allMC[count][3]=allCS.getInt(2);
			//优化计算量，初始化记录所有魔方可使用次数总和
			allUseCount+=allMC[count][3]+1;
			mcStr+=allMC[count][0]+"("+allMC[count][3]+"),";
			count++;
			if(count>=maxCount)break;
			allCS.moveToNext();
		}
		// From here maxCount equals the loaded row count, e.g. 7 of a 12-row array, so later loops
		// over allMC visit only filled rows.
		maxCount=count;
		Log.d("可战魔方", ""+allCS.getCount()+"=="+mcStr);
		
		//参战魔方索引
		warMCIndex=new ArrayList<Integer>();
		for(int i=0;i<this.maxWarCount;i++){
			//-1默认只没选同时，0则表示默认已选
			warMCIndex.add(-1);
		}
		
		// Nothing is on standby yet; extractToSelect must run before extractToWar has anything to
		// draw.
		waitCount=0;//等待选中的魔方为0个
		allCS.close();
	}
	/**
	 * 将魔方数组转换到待战
	 * @param maxCE
	 */
	public void extractToWar(int maxCE){
		//如果有上次战斗参加魔方
		if(warMCIndex!=null){
			//将此次出战列表不可出战
			for(int i=0;i<maxWarCount;i++){
				// Cubes fielded last round are marked computed; a cube drawn again below gets the
				// flag cleared, so only newly chosen cubes take part in actionResult.
				if(warMCIndex.get(i)!=-1){
					waitMC.get(warMCIndex.get(i)).isComput=true;
				}
			}
		}
		// A fresh list, so it holds only accepted draws until it is padded with -1.
		warMCIndex=new ArrayList<Integer>();
		//总魔方能量消耗
		int allCE=0;
		//如果等待魔方数组下标大于0
		if(waitCount>0){
			//进行随机魔方数生成
			Random rd=new Random(waitCount+System.currentTimeMillis());
			int ce;
			int key=0;
			//最多抽取maxWarCount,3个待战魔方
			for(int i=0;i<maxWarCount;i++){
				//在战列表中最大位下标产生一个随机数
				key=rd.nextInt(waitCount);
				//获取魔方消耗能量
				ce=waitMC.get(key).ce;
				// A draw that would exceed the budget leaves its slot empty: maxCE 10 and costs 4,
				// 5, 3 accept 4 (total 4) and 5 (total 9), then reject 3 because 12 > 10.
				if(allCE+ce<=maxCE){
					//更新总消耗能量
					allCE+=ce;
					//添加到出战随机数列表
					warMCIndex.add(key);
					//键此魔方可出战
					waitMC.get(key).isComput=false;
					//输出魔方出战信息
					MagicCubeStucture mc=waitMC.get(key);
					Log.d("魔方数据","编码:"+i+",life:"+mc.getData(0)+",energy:"+mc.getData(1)+",attack:"+mc.getData(2)+",defense:"+mc.getData(3)+",agility:"+mc.getData(4)+",hitratio:"+mc.getData(5));
				}
			}
		}
		//未抽中的出战位以-1补足,保持maxWarCount个索引
		while(warMCIndex.size()<maxWarCount)warMCIndex.add(-1);
	}
	
	public void extractToSelect(){
		String str="";
		//最大等待魔方数
		int max=maxWaitCount;
		Log.d("玩家魔方抽取","等待数:"+waitCount+"最大等待数:"+this.maxWaitCount);
		//如果等待数目小于最大等待数
		if(this.waitCount<this.maxWaitCount){
			//waitLen <= 待抽取数目(始终小于maxWaitCount)
			int waitLen=maxWaitCount-waitCount;
			//额外的可供抽取的获取队列信息集合
			ArrayList<Integer> selectableRows=new ArrayList<Integer>();
			//可供选择的魔方数量
			int mcCount=0;
			//额外集合展开
			for(int i=0;i<maxCount;i++){
				//此魔方未被选中，而且maxUseCount>=0表示可继续抽取之前为消耗的魔方数
				if(allMC[i][2]==0&&allMC[i][3]>=0){
					// A row is drawable only while its selected flag is 0; warOver resets the flag
					// for cubes with uses left and leaves it at 1 for spent ones.
					selectableRows.add(i);
				}
			}
			mcCount=selectableRows.size();
			
			Log.d("玩家魔方参加随机","总数:"+mcCount+"最大可选数:"+waitLen);
			//可选择魔方总数大于等待提取数
			if(mcCount>waitLen){
				Random rd=new Random(mcCount+waitLen+System.currentTimeMillis());
				int key;
				int row;
				for(int i=0;i<waitLen;i++){
					//该随机魔方抽取范围在魔方总数内
					key=rd.nextInt(mcCount);
					//获取魔方在拥有魔方中的位置
					row=selectableRows.get(key);
					//参战状态更新位1
					allMC[row][2]=1;
					//将出战魔方添加到等待列表
					waitMC.add(getMemberMC(row));
					//将从此魔方从提取列表删除
					selectableRows.remove(key);
					// Shrinking the bound with the list keeps the next nextInt within the
					// remaining candidates.
					mcCount=selectableRows.size();
				}
			}else{
				// With candidates no more than free places, every candidate is taken, in row
				// order.
				for(int i=0;i<mcCount;i++){
					int row=selectableRows.get(i);
					allMC[row][2]=1;
					waitMC.add(getMemberMC(row));
				}
			}
			waitCount=waitMC.size();
			Log.d("抽取的魔方序列",str);
		}
	}
	
	/**
	 * row is an index into allMC, not a database id. It is stored in mc.index so warOver
	 * can find the same row again.
	 */
	private MagicCubeStucture getMemberMC(int row){
		int memberMCId=allMC[row][0];
		MagicCubeStucture mc=new MagicCubeStucture();
		// Combat stats come from the member's own copy of the cube; the name, icon, animation and
		// description come from the magicCube entry matched by mcId.
		String sql="select dbId,mcId,grade,series,type,scope,action,ce,"
			+ "life,energy,attack,defense,agility,hitRatio from memberMC"
			+ " where dbId="+memberMCId;
		Cursor curs=dbh.getCursor(sql);
		mc=new MagicCubeStucture();
		mc.dbId=curs.getInt(0);
		mc.mcId=curs.getInt(1);
		mc.grade=curs.getInt(2);
		mc.series=curs.getInt(3);
		mc.type=curs.getInt(4);
		mc.scope=curs.getInt(5);
		mc.action=curs.getInt(6);
		mc.ce=curs.getInt(7);
		mc.setData(curs.getFloat(8),curs.getFloat(9),curs.getFloat(10),curs.getFloat(11),curs.getFloat(12),curs.getFloat(13));
		String[] info=dbh.getColumnArray("select name,icoCode,aniCode,"
				+ "description from magicCube where dbId="+curs.getString(1));
		mc.name=info[0];
		mc.icoCode=info[1];
		mc.aniCode=info[2];
		mc.description=info[3];
		// The row back-reference lets warOver update the owning allMC row after waitMC has been
		// reordered.
		mc.index=row;
		// A copy of the remaining uses taken at draw time; warOver bases its choice on this copy,
		// not on the live row.
		mc.maxUseCount=allMC[row][3];
		return mc;
	}
	
	public void warOver(){
		// Each filled slot spends one use from the overall total and from its owning row.
		for(int i=0;i<maxWarCount;i++){
			int waitIndex=warMCIndex.get(i);
			if(waitIndex!=-1){
				allUseCount--;//减去一个可用总数
				int key=waitMC.get(waitIndex).index;
				// With more than one use left, the row loses one and its selected flag is cleared
				// so extractToSelect can draw it again; for example, 3 uses become 2. Otherwise
				// the uses drop to 0 and the flag stays 1, which keeps the row out of later draws.
				if(waitMC.get(waitIndex).maxUseCount>1){
					allMC[key][3]--;
					allMC[key][2]=0;
				}else{
					allMC[key][3]=0;
				}
				waitMC.get(waitIndex).setOver();
				// Slots are cleared before standby entries are removed, because removal shifts
				// later entries and would leave stale indices.
				warMCIndex.set(i, -1);
			}
		}
		// Stepping i back after a removal re-checks the element shifted into that place; the bound
		// shrinks with it.
		for(int i=0;i<waitCount;i++){
			if(waitMC.get(i).isOver){
				waitMC.remove(i);
				i--;
				waitCount--;
			}
		}
		waitCount=waitMC.size();
	}
	/**
	 * index is a battle slot; an empty slot yields an empty string.
	 */
	public String getWarICO(int index){
		int waitIndex=warMCIndex.get(index);
		String str="";
		if(waitIndex>=0){
			str=waitMC.get(waitIndex).icoCode;
		}
		return str;
	}
	public String getWarSkillAnim(int index){
		int waitIndex=warMCIndex.get(index);
		String str="";
		if(waitIndex>=0){
			str=waitMC.get(waitIndex).aniCode;
		}
		return str;
	}
	
	/**
	 * 获取计算魔方数据方法,如果没有魔方，只显示己方基本数据
	 * @return
	 */
	public float[] actionResult(){
		int ce=0;
		// Accumulated in getData order: life, energy, attack, defense, agility, hitRatio.
		float[] mc=new float[6];
		// The first pass handles cubes that target others: each source cube is paired with every
		// other slotted, uncomputed cube of the targeted type or icon code, and both end up marked
		// computed. Later passes skip them.
		for(int i=0;i<maxWarCount;i++){
			int find=warMCIndex.get(i);
			//只计算自身领域范围内作用魔方
			if(find!=-1){
				//获取战斗魔方
				MagicCubeStucture mStruct=waitMC.get(find);
				Log.d("魔方属性","dbid:"+mStruct.dbId+",mcid:"+mStruct.mcId+",series:"+mStruct.series+",type:"+mStruct.type+",scope:"+mStruct.scope+",action:"+mStruct.action+",ce:"+mStruct.ce);
				Log.d("魔方数据","life:"+mStruct.getData(0)+",energy:"+mStruct.getData(1)+",attack:"+mStruct.getData(2)+",defense:"+mStruct.getData(3)+",agility:"+mStruct.getData(4)+",hiratio:"+mStruct.getData(5));
				//己方战魔方者对己方系已有魔方有效
				int scope;
				// Scope 100 to 199 targets a type, e.g. 102 targets type 2. Series 1 on the source
				// matches any series.
				if(mStruct.scope>=100&&mStruct.scope<200&&!mStruct.isComput){
					//{1,2,3,4,...}-> {0,1,2,3,...} 以拥有的系魔方范围
					scope=mStruct.scope-100;
					//在己方里循环,判断己方魔方中有无指定系的魔方
					for(int ex=0;ex<maxWarCount;ex++){
						int opFind=warMCIndex.get(ex);
						//如果有上阵魔方
						if(opFind!=-1){
							MagicCubeStucture exStruct=waitMC.get(opFind);
							//若计算对象与计算的为同一魔方不计算,不可计算效果中断的魔方
							//当前计算魔方所属系与计算对象所属系相同且,待计算魔方系类型符合指定范围系魔方
							//如果待计算魔方没有计算过且非效果中断
							if(mStruct.mcId!=exStruct.mcId&&!exStruct.isComput&&(mStruct.series==exStruct.series||mStruct.series==1)&& exStruct.type==scope&&exStruct.action<4){
								Log.d("魔方2属性"+ex,"dbid:"+exStruct.dbId+",mcid:"+exStruct.mcId+",series:"+exStruct.series+",type:"+exStruct.type+",scope:"+exStruct.scope+",action:"+exStruct.action+",ce:"+exStruct.ce);
								Log.d("魔方2属性"+ex,"life:"+exStruct.getData(0)+",energy:"+exStruct.getData(1)+",attack:"+exStruct.getData(2)+",defense:"+exStruct.getData(3)+",agility:"+exStruct.getData(4)+",hiratio:"+exStruct.getData(5));
								switch(mStruct.action){
									//连加
								case 2:
									for(int m=0,c=mc.length;m<c;m++){
										mc[m]+=(mStruct.getData(m)+exStruct.getData(m));
									}
									break;
									//连乘
								case 3:
									for(int m=0,c=mc.length;m<c;m++){
										mc[m]+=(mStruct.getData(m)*exStruct.getData(m));
									}
									break;
								case 4:
									break;
								}
								Log.d("数据叠加"+ex,"life:"+mc[0]+",energy:"+mc[1]+",attack:"+mc[2]+",defense:"+mc[3]+",agility:"+mc[4]+",hitratio:"+mc[5]);
								exStruct.isComput=true;
								waitMC.set(opFind,exStruct);
							}
						}
					}
					// Marked even when no partner matched, so a targeting cube adds nothing in the
					// later passes.
					mStruct.isComput=true;
					waitMC.set(find,mStruct);
				}else if(mStruct.scope>=100000&&mStruct.scope<200000&&!mStruct.isComput){
					//以图标编码指定的魔方范围
					scope=mStruct.scope-100000;
					//在己方里循环,判断己方魔方中有无指定编码的魔方
					for(int ex=0;ex<maxWarCount;ex++){
						int opFind=warMCIndex.get(ex);
						//如果有上阵魔方
						if(opFind!=-1){
							MagicCubeStucture exStruct=waitMC.get(opFind);
							//若计算对象与计算的为同一魔方不计算,不可计算效果中断的魔方
							//当前计算魔方所属系与计算对象所属系相同且,待计算魔方编码符合指定范围
							//如果待计算魔方没有计算过且非效果中断
							if(mStruct.mcId!=exStruct.mcId&&!exStruct.isComput&&(mStruct.series==exStruct.series||mStruct.series==1)&& Integer.parseInt(exStruct.icoCode)==scope&&exStruct.action<4){
								Log.d("魔方2属性"+ex,"code:"+exStruct.icoCode+"dbid:"+exStruct.dbId+",mcid:"+exStruct.mcId+",series:"+exStruct.series+",type:"+exStruct.type+",scope:"+exStruct.scope+",action:"+exStruct.action+",ce:"+exStruct.ce);
								Log.d("魔方2属性"+ex,"life:"+exStruct.getData(0)+",energy:"+exStruct.getData(1)+",attack:"+exStruct.getData(2)+",defense:"+exStruct.getData(3)+",agility:"+exStruct.getData(4)+",hiratio:"+exStruct.getData(5));
								switch(mStruct.action){
									//连加
								case 2:
									for(int m=0,c=mc.length;m<c;m++){
										mc[m]+=(mStruct.getData(m)+exStruct.getData(m));
									}
									break;
									//连乘
								case 3:
									for(int m=0,c=mc.length;m<c;m++){
										mc[m]+=(mStruct.getData(m)*exStruct.getData(m));
									}
									break;
								case 4:
									break;
								}
								Log.d("数据叠加"+ex,"life:"+mc[0]+",energy:"+mc[1]+",attack:"+mc[2]+",defense:"+mc[3]+",agility:"+mc[4]+",hitratio:"+mc[5]);
								exStruct.isComput=true;
								waitMC.set(opFind,exStruct);
							}
						}
					}
				}
			}
		}
		// The second pass adds the stats of uncomputed plain cubes (scope below 100, not 5) with
		// action 2.
		for(int i=0;i<maxWarCount;i++){
			int find=warMCIndex.get(i);
			//只计算自身领域范围内作用魔方
			if(find!=-1){
				//获取战斗魔方
				MagicCubeStucture mStruct=waitMC.get(find);
				//分为系魔方和无限系魔方,scope为5的全魔方效果在下一轮计算
				if(mStruct.scope<100&&mStruct.scope!=5){
					//连加
					if(mStruct.action==2&&!mStruct.isComput){
						for(int m=0,c=mc.length;m<c;m++){
							mc[m]+=mStruct.getData(m);
						}
					}
				}
			}
		}
		// The third pass applies scope-5 cubes after all additions, and only to stats already
		// non-zero. Action 2 adds and action 3 multiplies, so attack 15 with factor 1.2 becomes
		// 18, while a total of 0 stays 0.
		for(int i=0;i<maxWarCount;i++){
			int find=warMCIndex.get(i);
			//只计算自身领域范围内作用魔方
			if(find!=-1){
				//获取战斗魔方
				MagicCubeStucture mStruct=waitMC.get(find);
				//分为系魔方和无限系魔方
				if(mStruct.scope==5){
					//连加，连乘
					//mStruct.scope=5,对全魔方有效,action=2,3
					if((mStruct.action==2||mStruct.action==3)&&!mStruct.isComput){
						for(int m=0,c=mc.length;m<c;m++){
							if(mStruct.getData(m)!=0&&mc[m]!=0){
								switch(mStruct.action){
									//连加
								case 2:
									mc[m]+=mStruct.getData(m);
									break;
									//连乘
								case 3:
									mc[m]*=mStruct.getData(m);
									break;
								case 4:
									break;
								case 5:
									break;
								}
							}
						}
					}
				}
				// Every filled slot's cost counts, computed or not; the sum is taken from energy
				// before returning, so energy 20 with costs 4 and 5 ends at 11.
				ce+=mStruct.ce;
			}
		}
		//扣除参战魔方的总能量消耗
		mc[1]-=ce;
		return mc;
	}
	/**
	 * 计算特殊魔方
	 * @param opMC
	 * @param oppo
	 * @return
	 */
	public float[] otherAction(float[] opMC,float[] oppo){
		// Runs the effects of actions 5 to 9 on opMC in place; oppo holds the opponent's stats in
		// the same index order.
		for(int i=0;i<maxWarCount;i++){
			int find=warMCIndex.get(i);
			if(find!=-1){
				MagicCubeStucture mStruct=waitMC.get(find);
				Log.d("特殊魔方属性","dbid:"+mStruct.dbId+",mcid:"+mStruct.mcId+",series:"+mStruct.series+",type:"+mStruct.type+",scope:"+mStruct.scope+",action:"+mStruct.action+",ce:"+mStruct.ce);
				Log.d("特殊魔方数据","life:"+mStruct.getData(0)+",energy:"+mStruct.getData(1)+",attack:"+mStruct.getData(2)+",defense:"+mStruct.getData(3)+",agility:"+mStruct.getData(4)+",hiratio:"+mStruct.getData(5));
				//己方战魔方者对己方系已有魔方有效
				if(mStruct.scope>=100){
					//{1,2,3,4,...}-> {0,1,2,3,...} 以拥有的系魔方范围
					int scopeType=mStruct.scope-100;
					//在己方里循环,判断己方魔方中有无指定系的魔方
					for(int ex=0;ex<maxWarCount;ex++){
						int opFind=warMCIndex.get(ex);
						if(opFind!=-1){
							MagicCubeStucture exStruct=waitMC.get(opFind);
							// Unlike actionResult, this pairing needs an exact series match and
							// ignores the computed flag.
							if(mStruct.mcId!=exStruct.mcId&&mStruct.series==exStruct.series&&exStruct.type==scopeType){
								Log.d("特殊魔方2属性"+ex,"dbid:"+exStruct.dbId+",mcid:"+exStruct.mcId+",series:"+exStruct.series+",type:"+exStruct.type+",scope:"+exStruct.scope+",action:"+exStruct.action+",ce:"+exStruct.ce);
								Log.d("特殊魔方2属性"+ex,"life:"+exStruct.getData(0)+",energy:"+exStruct.getData(1)+",attack:"+exStruct.getData(2)+",defense:"+exStruct.getData(3)+",agility:"+exStruct.getData(4)+",hiratio:"+exStruct.getData(5));
								if(mStruct.action>=5&&mStruct.action<10){
									// The special action runs with the partner's action choosing
									// how the two cubes' stats are combined.
									specialComputer(mStruct.action,exStruct.action,opMC,oppo,mStruct,exStruct);
								}
								if(exStruct.action>=5&&exStruct.action<10){
									specialComputer(exStruct.action,mStruct.action,opMC,oppo,mStruct,exStruct);
								}
								exStruct.isComput=true;
								waitMC.set(opFind,exStruct);
							}
						}
					}
					mStruct.isComput=true;
					waitMC.set(find,mStruct);
				}else{
					// A plain cube with scope below 5 runs its special action alone, on its own
					// stats.
					if(mStruct.scope<5&&mStruct.action>=5&&mStruct.action<10){
						specialComputer(mStruct.action,-1,opMC,oppo,mStruct,null);
					}
				}
			}
		}
		return opMC;
	}
	
	public float[] specialComputer(int action,int exAction,float[] opMC,float[] oppo,MagicCubeStucture mStruct,MagicCubeStucture exStruct){
		float enemyAttack=0;
		//组合后的魔力数据
		float[] addData=new float[6];
		
		// With a partner, exAction 2 sums the two cubes' stats and 3 multiplies them, e.g.
		// defenses 4 and 6 give 10 or 24; any other value leaves addData all zero. Without a
		// partner, the cube's own stats are used.
		if(exStruct!=null){
			for(int m=0,c=addData.length;m<c;m++){
				switch(exAction){
				case 2:
					addData[m]=(mStruct.getData(m)+exStruct.getData(m));
					break;
				case 3:
					addData[m]=(mStruct.getData(m)*exStruct.getData(m));
					break;
				default:
					break;
				}
			}
		}else{
			for(int m=0,c=addData.length;m<c;m++){
				addData[m]=mStruct.getData(m);
			}
		}
		Random rd=new Random((int)(oppo[2]+opMC[2])+System.currentTimeMillis());
		switch(action){
		case 4:
			float consumeData=addData[3];
			if(consumeData>enemyAttack/2){
				consumeData=enemyAttack/2;
			}
			opMC[2]+=consumeData;
			opMC[3]+=(mStruct.getData(3)+enemyAttack);
			break;
		case 5:
			float coe=mStruct.getData(0)*((exStruct!=null?exStruct.grade:mStruct.grade)+1);
			// Success odds are our agility plus the cube's over the total. With oppo 30, own 10
			// and cube 10, nextInt(50) < 20 succeeds 40% of the time. The truncated bound must be
			// positive or nextInt throws. Success adds the opponent's attack to life and energy
			// and half our attack to attack; failure adds half the opponent's attack to life.
			if(rd.nextInt((int)(oppo[4]+opMC[4]+mStruct.getData(4)))<opMC[4]+mStruct.getData(4)){
				opMC[0]+=oppo[2];
				opMC[1]+=oppo[2];
				opMC[2]+=opMC[2]*0.5;
			}else{
				opMC[0]+=oppo[2]/2;
			}
			// The defense, agility and hit-ratio gains apply whichever way the roll went.
			opMC[3]+=addData[3];
			opMC[4]+=addData[4];
			opMC[5]+=addData[5];
			break;
		case 6:
			// Like action 5, but the roll uses the combined agility. Success adds the opponent's
			// attack to life and adds half our attack plus the combined attack; defense gains the
			// combined value either way.
			if(rd.nextInt((int)(oppo[4]+opMC[4]+addData[4]))<opMC[4]+addData[4]){
				opMC[0]+=oppo[2];
				opMC[2]+=(opMC[2]*0.5+addData[2]);
				opMC[3]+=addData[3];
			}else{
				opMC[3]+=addData[3];
			}
			opMC[4]+=addData[4];
			opMC[5]+=addData[5];
			break;
		case 7:
			break;
		}
		// Returns the same array the caller passed, after changing it in place.
		return opMC;
	}
}
