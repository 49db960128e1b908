/*
 * Defines the local database schema as data: tableName lists twelve tables, each column array
 * holds {name, type} rows, and getString turns a table name or index into a CREATE TABLE
 * statement. getString(String) finds the name's position, getString(int) maps that position to its
 * column array through a switch, and builder joins the pairs into SQL. Positions in tableName and
 * the switch cases must stay aligned, because the name comes from the array and the columns come
 * from the case.
 */
package teltarix.setting;

public class DBStructure {
	
	public static final String dbName="Game.db";

	/**
	 * Every built statement starts with this prefix, and its trailing space separates it from the
	 * table name.
	 */
	private static String createHead="CREATE TABLE ";
	
	/**
	 * Order matters: getString(int) uses one position both to read the name here and to pick the
	 * column array in its switch, so inserting or moving an entry changes which columns each name
	 * gets.
	 */
	public static String[] tableName={
		"magicCube",
		"memberFans",
		"goods",
		"monsterFace",
		"memberMCGroup",
		"memberMC",
		"memberGoods",
		"memberMessage",
		"npcOnline",
		"memberTask",
		"task",
		"taskLevel"
	};
	
	/**
	 * Linear, case-sensitive search that returns the statement for the first equal entry, or ""
	 * when none matches; null also gives "" because equals(null) is false.
	 */
	public static String getString(String tName) {
		String re="";
		int c=DBStructure.tableName.length;
		for (int i=0; i<c; i++) {
			if (DBStructure.tableName[i].equals(tName)) {
				re=DBStructure.getString(i);
				break;
			}
		}
		return re;
	}
	
	/**
	 * Indexes 0 to 11 each build one statement, and any other index matches no case and returns
	 * "". tableName[index] is read only inside a case, so an out-of-range index never touches the
	 * array.
	 */
	public static String getString(int index) {
		String re="";
		switch (index) {
			case 0:
				re=builder(DBStructure.tableName[index], DBStructure.magicCube);
				break;
			case 1:
				re=builder(DBStructure.tableName[index], DBStructure.memberFans);
				break;
			case 2:
				re=builder(DBStructure.tableName[index], DBStructure.goods);
				break;
			case 3:
				re=builder(DBStructure.tableName[index], DBStructure.monsterFace);
				break;
			case 4:
				re=builder(DBStructure.tableName[index], DBStructure.memberMCGroup);
				break;
			case 5:
				re=builder(DBStructure.tableName[index], DBStructure.memberMC);
				break;
			case 6:
				re=builder(DBStructure.tableName[index], DBStructure.memberGoods);
				break;
			case 7:
				re=builder(DBStructure.tableName[index], DBStructure.memberMessage);
				break;
			case 8:
				re=builder(DBStructure.tableName[index], DBStructure.npcOnline);
				break;
			case 9:
				re=builder(DBStructure.tableName[index], DBStructure.memberTask);
				break;
			case 10:
				re=builder(DBStructure.tableName[index], DBStructure.task);
				break;
			case 11:
				re=builder(DBStructure.tableName[index], DBStructure.taskLevel);
				break;
		}
		return re;
	}
	
	// Builds a CREATE TABLE statement from {name, type} column pairs
	private static String builder(String tableName, String[][] fields) {
		// Example: monsterFace gives "CREATE TABLE monsterFace (id integer primary key
		// autoincrement,dbId integer,addDate datetime,updateDate datetime,name varchar(20),code
		// varchar(20))", with a comma before every pair but the first and no space after it.
		String re=DBStructure.createHead;
		re+=tableName+" (";
		for (int i=0; i<fields.length; i++) {
			if (i>0) {
				re+=",";
			}
			// Only elements 0 and 1 of each row are read: a shorter row throws
			// ArrayIndexOutOfBoundsException, and extra elements are ignored.
			re+=fields[i][0]+" "+fields[i][1]; 
		}
		// The statement has no IF NOT EXISTS, and an empty fields array yields "CREATE TABLE name
		// ()".
		re+=")";
		return re;
	}

	/**
	 * Every column array starts with an autoincrement id key followed by dbId. The type text in
	 * each row goes into the SQL unchanged. These arrays are public and non-final, so changes made
	 * at run time alter later statements. The trailing comma after the last row adds no element,
	 * which leaves 25 columns.
	 */
	public static String[][] magicCube={
		{"id","integer primary key autoincrement"},
		{"dbId","integer"},
		{"name","varchar(18)"},
		{"addDate","datetime"},
		{"updateDate","datetime"},
		{"series","integer"},
		{"type","integer"},
		{"scope","integer"},
		{"action","integer"},
		{"ce","integer"},
		{"icoCode","varchar(4)"},
		{"aniCode","varchar(18)"},
		{"life","float"},
		{"energy","float"},
		{"attack","float"},
		{"defense","float"},
		{"agility","float"},
		{"hitRatio","float"},
		{"maxUseCount","integer"},
		{"price","integer"},
		{"currency","integer"},
		{"upgrade","integer"},
		{"upgradeGoods","varchar(100)"},
		{"makeGoods","varchar(100)"},
		{"description","varchar(100)"},
	};
	
	/**
	 * 13 columns, built for index 1.
	 */
	public static String[][] memberFans={
		{"id","integer primary key autoincrement"},
		{"dbId","integer"},
		{"memberId","integer"},
		{"addDate","datetime"},
		{"updateDate","datetime"},
		{"nickName","varchar(20)"},
		{"grade","integer"},
		{"title","integer"},
		{"sex","integer"},
		{"faceImage","varchar(255)"},
		{"fansId","integer"},
		{"status","integer"},
		{"memo","varchar(50)"}
	};
	
	/**
	 * 26 columns, built for index 2; the stat columns here are declared integer.
	 */
	public static String[][] goods={
		{"id","integer primary key autoincrement"},
		{"dbId","integer"},
		{"name","varchar(18)"},
		{"code","varchar(18)"},
		{"addDate","datetime"},
		{"updateDate","datetime"},
		{"sort","integer"},
		{"currency","integer"},
		{"unit","varchar(10)"},
		{"scope","integer"},
		{"life","integer"},
		{"energy","integer"},
		{"make","integer"},
		{"attack","integer"},
		{"defense","integer"},
		{"agility","integer"},
		{"hitRatio","integer"},
		{"material","varchar(255)"},
		{"pc","integer"},
		{"pf","integer"},
		{"maxPQ","integer"},
		{"minPQ","integer"},
		{"pack","varchar(255)"},
		{"description","varchar(50)"},
		{"store","integer"},
		{"price","integer"}
	};
	
	/**
	 * Smallest table, with 6 columns, built for index 3; builder traces its statement.
	 */
	public static String[][] monsterFace={
		{"id","integer primary key autoincrement"},
		{"dbId","integer"},
		{"addDate","datetime"},
		{"updateDate","datetime"},
		{"name","varchar(20)"},
		{"code","varchar(20)"}
	};
	
	/**
	 * 8 columns, built for index 4.
	 */
	public static String[][] memberMCGroup={
		{"id","integer primary key autoincrement"},
		{"dbId","integer"},
		{"memberId","integer"},
		{"name","varchar(18)"},
		{"addDate","datetime"},
		{"updateDate","datetime"},
		{"count","integer"},
		{"status","integer"}
	};
	
	/**
	 * 27 columns, built for index 5; the stat columns are float, as in magicCube.
	 */
	public static String[][] memberMC={
		{"id","integer primary key autoincrement"},
		{"dbId","integer"},
		{"mcId","integer"},
		{"memberId","integer"},
		{"gId","integer"},
		{"addDate","datetime"},
		{"updateDate","datetime"},
		{"series","integer"},
		{"type","integer"},
		{"ce","integer"},
		{"scope","integer"},
		{"action","integer"},
		{"grade","integer"},
		{"maxUseCount","integer"},
		{"useCount","integer"},
		{"life","float"},
		{"energy","float"},
		{"attack","float"},
		{"defense","float"},
		{"agility","float"},
		{"hitRatio","float"},
		{"magic","float"},
		{"tech","float"},
		{"gems","varchar(255)"},
		{"price","integer"},
		{"currency","integer"},
		{"status","integer"}
	};
	
	/**
	 * 8 columns, built for index 6.
	 */
	public static String[][] memberGoods={
		{"id","integer primary key autoincrement"},
		{"dbId","integer"},
		{"gId","integer"},
		{"memberId","integer"},
		{"addDate","datetime"},
		{"updateDate","datetime"},
		{"num","integer"},
		{"status","integer"}
	};
	
	/**
	 * 14 columns, built for index 7.
	 */
	public static String[][] memberMessage={
		{"id","integer primary key autoincrement"},
		{"dbId","integer"},
		{"fromId","integer"},
		{"toId","integer"},
		{"addDate","datetime"},
		{"updateDate","datetime"},
		{"type","integer"},
		{"mode","ingeger"},
		{"status","integer"},
		{"lat","float"},
		{"lon","float"},
		{"fromNickName","varchar(20)"},
		{"message","varchar(250)"},
		{"file","varchar(50)"}
	};
	
	/**
	 * 13 columns, built for index 8; openDate is a third datetime beside addDate and updateDate.
	 */
	public static String[][] npcOnline={
		{"id","integer primary key autoincrement"},
		{"dbId","integer"},
		{"name","varchar(20)"},
		{"memberId","integer"},
		{"npcId","integer"},
		{"addDate","datetime"},
		{"updateDate","datetime"},
		{"openDate","datetime"},
		{"type","varchar(10)"},
		{"maxOfDay","ingeger"},
		{"countOfDay","integer"},
		{"lat","float"},
		{"lon","float"}
	};
	
	/**
	 * 14 columns, built for index 9.
	 */
	public static String[][] memberTask={
		{"id","integer primary key autoincrement"},
		{"dbId","integer"},
		{"tId","integer"},
		{"gId","integer"},
		{"memberId","integer"},
		{"isMaster","integer"},
		{"addDate","datetime"},
		{"updateDate","datetime"},
		{"finishDate","datetime"},
		{"maxLevelCount","integer"},
		{"finishLevelCount","integer"},
		{"finishLevelIds","varchar(100)"},
		{"nowLId","integer"},
		{"status","integer"}
	};
	
	/**
	 * 16 columns, built for index 10.
	 */
	public static String[][] task={
		{"id","integer primary key autoincrement"},
		{"dbId","integer"},
		{"memberId","integer"},
		{"title","varchar(30)"},
		{"memo","varchar(150)"},
		{"province","varchar(50)"},
		{"city","varchar(50)"},
		{"maxTime","integer"},
		{"actionType","integer"},
		{"needGradeMin","integer"},
		{"needGradeMax","integer"},
		{"repeatType","integer"},
		{"repeatCount","integer"},
		{"award","varchar(100)"},
		{"addDate","datetime"},
		{"updateDate","datetime"}
	};
	
	/**
	 * 18 columns, built for index 11, the last case in getString(int).
	 */
	public static String[][] taskLevel={
		{"id","integer primary key autoincrement"},
		{"dbId","integer"},
		{"tId","integer"},
		{"sort","integer"},
		{"memberId","integer"},
		{"title","varchar(30)"},
		{"memo","varchar(150)"},
		{"startHour","integer"},
		{"endHour","integer"},
		{"conditionType","integer"},
		{"conditionId","integer"},
		{"conditionNum","integer"},
		{"needLat","integer"},
		{"needLon","integer"},
		{"needRange","integer"},
		{"award","varchar(100)"},
		{"addDate","datetime"},
		{"updateDate","datetime"}
	};
	
}
