/*
 * Keeps a local SQLite store of the user, items, distributors, retail shops, beats, fms and retail
 * orders, with one method per insert or lookup. Add methods take string fields, parse numeric ids
 * with Integer.parseInt, and report success as insert not returning -1. Lookups flatten rows into
 * one string, joining fields and rows with separators such as " || ", "#", "##" and " |0| "; those
 * separators are the format of each result. Orders are keyed by date, beat id and retail id.
 * addOrder stores an order with status "no", updateOrder replaces its contents, and updateStatus
 * sets it to "yes"; the readers treat "no" as not uploaded and any other value as uploaded.
 */
package in.zenradex.orderstockmanagement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME="odstck_db_1.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade when the file on the device carries a lower version than
	 * this.
	 */
	private static final int DATABASE_VERSION = 9;
    private final Context context;
	
	public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Readers use column positions rather than names here: getUser reads index 1 (usercode)
		// and getUserType reads index 3 (user_type).
		db.execSQL("CREATE TABLE user(user_name varchar(15), usercode varchar(10), pass_word varchar(10), user_type varchar(5))");
		db.execSQL("CREATE TABLE item(item_id INTEGER, short_name varchar(15), status varchar(10))");
        db.execSQL("CREATE TABLE distributor(distributor_id INTEGER, party_name varchar(100), party_code varchar(30), fmcode varchar(10), socode varchar(10), party_city varchar(50))");
        // getRetail and getTodaysOrders read column 0 as the id and 1 as the name; getFM reads 0 as the code.
        db.execSQL("CREATE TABLE retail(retail_id INTEGER, shop_name varchar(100), contact_no varchar(15), address varchar(200), category varchar(20), beat_id INTEGER, fmcode varchar(10), status varchar(10))");
        db.execSQL("CREATE TABLE beats(beat_id INTEGER, beat_name varchar(50), fmcode varchar(10))");
        db.execSQL("CREATE TABLE fms(fmcode varchar(10), fm_name varchar(50))");
        // No table declares a key or unique constraint, so duplicate rows insert without error;
        // checkOrder is how an existing order for a date, beat and retail is found. order_date
        // holds text in yyyy-MM-dd form, as built by getTodaysOrders and getOrdersByDate.
        db.execSQL("CREATE TABLE retail_order(order_date varchar(10), beat_id INTEGER, retail_id INTEGER, items text, quantity text, remark varchar(200), status varchar(5))");
    }

	/**
	 * Any version change wipes every table and recreates them empty. No rows are migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE user");
		db.execSQL("DROP TABLE item");
        db.execSQL("DROP TABLE distributor");
        // installs of version 9 have none of these
        db.execSQL("DROP TABLE IF EXISTS retail");
        db.execSQL("DROP TABLE IF EXISTS beats");
        db.execSQL("DROP TABLE IF EXISTS fms");
        db.execSQL("DROP TABLE IF EXISTS retail_order");
		onCreate(db);
	}

    /**
     * Shared handle that every method reassigns from getReadableDatabase or getWritableDatabase
     * before use; methods that call others, such as getOrdersByDate, overwrite it in the middle of
     * their own work.
     */
    SQLiteDatabase db;


    /**
     * Empties only user, item and distributor. Rows in retail, beats, fms and retail_order stay.
     */
    public void clearDB()
    {
        db=this.getWritableDatabase();
        db.execSQL("DELETE FROM  "+"user");
        db.execSQL("DELETE FROM  "+"item");
        db.execSQL("DELETE FROM  "+"distributor");
    }
	/**
	 * True when the user table holds at least one row.
	 */
	public boolean checkUserExist()
	{
        String[] st={"user_name"};
		db = this.getReadableDatabase();
		Cursor c=db.query("user", st, null, null, null,null, null);
		  int count=c.getCount();
		  c.close();
		  
		 if(count>0)
		  return true;
		 else
		  return false;
	}
	
	/**
	 * res must hold at least three parts split on "####": name, code, type. For example
	 * "a####b####c" stores user_name a, usercode b and user_type c. With fewer parts the array
	 * access throws before anything is written. The password is stored exactly as passed.
	 */
	public boolean addUser(String res,String pass)
	{
		System.out.println("res is "+res);
		String data[]=res.split("####");
		String name=data[0];
		String code=data[1];
		String utype=data[2];

		db=this.getWritableDatabase();
		long ret=0;
		ContentValues cv=new ContentValues();
		
		cv.put("user_name", name);
		cv.put("usercode", code);
		cv.put("pass_word", pass);
        cv.put("user_type", utype);
        System.out.println("u type is"+utype);
		ret=db.insert("user", null, cv);
		
		if(ret==-1)
			return false;
		else
			return true;
	}
	
	/**
	 * Returns usercode, column 1, of the first user row.
	 */
	public String getUser()
	{
		 db=this.getReadableDatabase();			 
		 String code="";
		 Cursor c=db.rawQuery("Select * from user", null);
		 c.moveToFirst();
		
		 code=c.getString(1);
		 c.close();
		 
		 return code;
		 
	}

    public String getUserType()
    {
        db=this.getReadableDatabase();
        String type="";
        Cursor c=db.rawQuery("Select * from user", null);
        c.moveToFirst();

        type=c.getString(3);
        c.close();

        return type;

    }

	
	/**
	 * Gives "" when the user table is empty, as getUserName does.
	 */
	public String getPass()
	{
		String cod = "";
		db=this.getReadableDatabase();
		Cursor c=db.rawQuery("Select pass_word from user", null); 
		
		 if(c.moveToNext())
		  cod=c.getString(0);
		 c.close();
		 
		 return cod;
	}

    /**
     * A non-numeric id or beat throws NumberFormatException before the database is opened, so
     * nothing is inserted.
     */
    public boolean addRetail(String id,String shop_name,String con,String add,String cat,String beat,String fmcode,String status)
    {
        int ret_id=Integer.parseInt(id);
        int beat_id=Integer.parseInt(beat);

        db=this.getWritableDatabase();
        long ret=0;
        ContentValues cv=new ContentValues();

        cv.put("retail_id", ret_id);
        cv.put("shop_name", shop_name);
        cv.put("contact_no", con);
        cv.put("address", add);
        cv.put("category", cat);
        cv.put("beat_id", beat_id);
        cv.put("fmcode", fmcode);
        cv.put("status", status);
        ret=db.insert("retail", null, cv);

        if(ret==-1)
            return false;
        else
            return true;

    }


    public boolean addItem(String i_id,String name,String status)
	{
		int id=Integer.parseInt(i_id);
		
		db=this.getWritableDatabase();
		long ret=0;
		ContentValues cv=new ContentValues();
		
		cv.put("item_id", id);
		cv.put("short_name", name);
        cv.put("status", status);
		ret=db.insert("item", null, cv);
				
		if(ret==-1)
			return false;
		else
			return true;
	}

    public boolean addBeat(String bid ,String bname, String fid)
    {
        int beat_id=Integer.parseInt(bid);
        db=this.getWritableDatabase();
        long ret=0;
        ContentValues cv=new ContentValues();

        cv.put("beat_id", beat_id);
        cv.put("beat_name", bname);
        cv.put("fmcode", fid);
        ret=db.insert("beats", null, cv);

        if(ret==-1)
            return false;
        else
            return true;

    }

    public boolean addFm(String fid ,String name)
    {
        db=this.getWritableDatabase();
        long ret=0;
        ContentValues cv=new ContentValues();

        cv.put("fmcode", fid);
        cv.put("fm_name", name);
        ret=db.insert("fms", null, cv);

        if(ret==-1)
            return false;
        else
            return true;

    }

	public String getUserName()
	{		
		String value="";
		db=this.getReadableDatabase();
		Cursor c=db.rawQuery("Select user_name from user", null);

		 if(c.moveToNext())
		  value=c.getString(0);
		 c.close();
		 
		 return value;
	}
	
	
	/**
	 * Each fms row becomes "name || code#". Rows (F1, North) and (F2, South) give "North ||
	 * F1#South || F2#", and an empty table gives "".
	 */
	public String getFM()
	{
		db=this.getReadableDatabase();
		Cursor c=db.rawQuery("Select * from fms", null);
		
		String result="";
		
		 while(c.moveToNext())
		 {
			 String code=c.getString(0);
			 String str=c.getString(1)+" || "+code;
			 result=result+str+"#";
		 }
		 c.close();
		 
		 return  result;	
	}


    public String getRetail(String beat)
    {
        System.out.println("beat  id is "+beat);
        // Parsing first means only a whole number reaches the concatenated query; anything else
        // throws NumberFormatException.
        int beat_id=Integer.parseInt(beat);
        db=this.getReadableDatabase();
        String result="";

        Cursor c=db.rawQuery("Select * from retail"+" WHERE beat_id = "+beat_id, null);

        while(c.moveToNext())
        {
            String code=c.getString(0);
            String str=c.getString(1)+" || "+code;
            result=result+str+"#";
        }
        c.close();

        return  result;
    }

    /**
     * Same "name || id#" format as getFM, limited to beats whose fmcode matches; the code is bound
     * as a parameter.
     */
    public String getFmBeats(String fmcode)
    {
        System.out.println("fm code is "+fmcode);
        db=this.getReadableDatabase();
        String result="";

        Cursor c=db.rawQuery("Select * from beats"+" WHERE fmcode = ?", new String[]{String.valueOf(fmcode)});

        while(c.moveToNext())
        {
            String code=c.getString(0);
            String str=c.getString(1)+" || "+code;
            result=result+str+"#";
        }
        c.close();

        return  result;
    }


    /**
     * True when one or more orders match all three keys. The ids pass through parseInt and back to
     * text, so "07" is looked up as "7".
     */
    public boolean checkOrder(String beat,String retail,String date)
    {
        int beat_id=Integer.parseInt(beat);
        int retail_id=Integer.parseInt(retail);
        db=this.getReadableDatabase();
        Cursor c=db.rawQuery("Select * from retail_order"+" WHERE order_date=? AND beat_id=? AND retail_id=?",
                new String[]{String.valueOf(date), String.valueOf(beat_id), String.valueOf(retail_id)});
        int count=c.getCount();
        c.close();
        System.out.println("Order ount is "+count);
        if(count==0)
            return  false;
        else
            return  true;
    }

    /**
     * Lists only items whose status is exactly 'ACTIVE', sorted by name, each followed by "#".
     * Items Tea and Jam give "Jam#Tea#".
     */
    public String getAllItems()
    {
        db=this.getReadableDatabase();

        Cursor c=db.rawQuery("Select short_name from item WHERE status='ACTIVE' ORDER BY(short_name)", null);

        String result = "";
        while(c.moveToNext())
        {
            String name=c.getString(0);
            result=result+name+"#";
        }
        c.close();
        return result;
    }


    /**
     * beat and retail arrive as strings and go into INTEGER columns. Status "no" marks the order
     * as not yet uploaded.
     */
    public boolean addOrder(String date,String beat,String retail,String items,String qty,String remark)
    {
        db=this.getWritableDatabase();
        long ret=0;
        ContentValues cv=new ContentValues();

        cv.put("order_date", date);
        cv.put("beat_id", beat);
        cv.put("retail_id", retail);
        cv.put("items", items);
        cv.put("quantity", qty);
        cv.put("remark", remark);
        cv.put("status", "no");
        ret=db.insert("retail_order", null, cv);

        if(ret==-1)
            return false;
        else
            return true;
    }


    /**
     * Changes items, quantity and remark of every row matching the three keys and leaves status as
     * it was.
     */
    public boolean updateOrder(String date,String beat,String retail,String items,String qty,String remark)
    {
        db=this.getWritableDatabase();

        String whereClause="order_date"+"=? AND "+"beat_id"+"=? AND "+"retail_id"+"=?" ;
        String[] whereArgs={date,beat,retail};

        ContentValues cv=new ContentValues();

        cv.put("items", items);
        cv.put("quantity", qty);
        cv.put("remark", remark);


        // update returns how many rows it changed: none means no such order
        long ret=db.update("retail_order",cv,whereClause,whereArgs);

        if(ret==0)
            return false;
        else
            return true;
    }

    /**
     * Sets status to "yes", which the readers show as uploaded. Nothing reports whether a row
     * matched.
     */
    public void updateStatus(String date,String beat,String retail)
    {
        db=this.getWritableDatabase();
        Cursor c=db.rawQuery("UPDATE retail_order SET status = 'yes'  WHERE order_date=? AND beat_id=? AND retail_id=?",
                new String[]{String.valueOf(date), String.valueOf(beat), String.valueOf(retail)});
        // the statement only runs once the cursor is stepped
        c.getCount();
        c.close();
    }

    /**
     * Returns "items#quantity#remark" from the first row matching the three keys.
     */
    public String getOrderDetails(String date,String beat,String retail)
    {
        db=this.getReadableDatabase();
        Cursor c=db.rawQuery("Select items, quantity, remark from retail_order"+" WHERE order_date=? AND beat_id=? AND retail_id=?",
                new String[]{String.valueOf(date), String.valueOf(beat), String.valueOf(retail)});
        String res="";
        c.moveToFirst();
        res=c.getString(0)+"#"+c.getString(1)+"#"+c.getString(2);
        c.close();
        System.out.println(res);
        return  res;
    }


    public String getOrdersByDate(String ddate,String beat)
    {
        String str1,str2,str3;
        // dd/MM/yyyy -> yyyy-MM-dd
        String[] data=ddate.split("/");
        // The parts are reordered as typed and not zero-padded, so the date matches stored rows
        // only if the day and month already have two digits.
        str1=data[2];
        str2=data[1];
        str3=data[0];
        String date2=str1+"-"+str2+"-"+str3;
        db=this.getReadableDatabase();
        Cursor c=db.rawQuery("Select retail_id, status from retail_order WHERE order_date=? AND beat_id=?",
                new String[]{date2, String.valueOf(beat)});
        String result="";
        while(c.moveToNext())
        {
            String retail=c.getString(0);
            // compareToIgnoreCase gives 0 for "no" in any case, such as "NO", meaning not
            // uploaded. Any other status, "yes" included, gives Uploaded.
            int val=c.getString(1).compareToIgnoreCase("no");
            String state="Not Uploaded";
            if(val!=0)
                state="Uploaded";
            String name=getShopName(retail);
            System.out.println("name is"+name);
            // Each order row becomes "shop || retail_id || ( state )" followed by "##"; an empty
            // result means no orders for that date and beat.
            String str=name+" || "+retail+" || ( "+state+" )";
            result=result+str+"##";
        }
        c.close();
        System.out.println("Output value : "+result);
        return result;
    }

    /**
     * Returns the shop_name of the last row with this retail_id, or "" when none matches.
     */
    public String getShopName(String retail)
    {
        db=this.getReadableDatabase();
        Cursor c=db.rawQuery("Select shop_name from retail"+" WHERE retail_id=?", new String[]{String.valueOf(retail)});
        String name="";
        while(c.moveToNext())
        {
           name=c.getString(0);
        }
        c.close();
        return name;
    }

    /**
     * Builds today's date as yyyy-MM-dd, then gives one entry per retail shop in each beat with
     * the state of today's order. No order gives Pending, status "no" gives Created, and any other
     * status gives Uploaded. Each entry is "beat |0| shop |0| status" followed by " || ".
     */
    public String getTodaysOrders()
    {
        String date;
        int year,month,day;
        Calendar cal=Calendar.getInstance();
        year=cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March comes back as 2 and becomes 3 here.
        month=cal.get(Calendar.MONTH)+1;
        day=cal.get(Calendar.DAY_OF_MONTH);
        String month1 = null,day1;
        // Months 1 to 9 get a leading zero, so 3 becomes "03" while 11 stays "11".
        if(month!=10&&month!=11&&month!=12)
        {
            month1="0"+String.valueOf(month);
        }
        else
        {
            month1=String.valueOf(month);
        }
        // Days 1 to 9 are padded the same way, so 7 becomes "07".
        if(day>9)
        {
            day1=String.valueOf(day);
        }
        else
        {
            day1="0"+String.valueOf(day);
        }
        System.out.println("Date  is "+year+"-"+month1+"-"+day1);
        date=year+"-"+month1+"-"+day1;
        db=this.getReadableDatabase();
        String beat_name,shop_name,retail_id, beat_id;
        Cursor c=db.rawQuery("Select * from beats",null);
        String result="";
        while(c.moveToNext())
        {
            beat_id=c.getString(0);
            beat_name=c.getString(1);
            // Opens a second cursor per beat on the same database while the beats cursor is still
            // open. Each inner cursor is closed before the next one is opened.
            Cursor a=db.rawQuery("Select * from retail"+" WHERE beat_id = "+beat_id, null);
            while(a.moveToNext())
            {
                retail_id=a.getString(0);
                shop_name=a.getString(1);

                Cursor b=db.rawQuery("Select status from retail_order"+" WHERE order_date='"+date+"' AND beat_id='"+beat_id+"' AND retail_id='"+retail_id+"'", null);

                String status;
                // A count of 0 means no order row for this shop today. Otherwise only the first
                // matching row's status is read.
                if(b.getCount() == 0)
                    status="Pending";
                else
                {
                    b.moveToFirst();
                    int val=b.getString(0).compareToIgnoreCase("no");
                    if(val==0)
                    {
                        status="Created";
                    }
                    else
                        status="Uploaded";


                }
                b.close();

                String str=beat_name+" |0| "+shop_name+" |0| "+status;
                result=result+str+" || ";

            }
            a.close();
        }
        c.close();
        System.out.println("Sent");
        return result;
    }


    public String getBeat()
	{
		db=this.getReadableDatabase();
		Cursor c=db.rawQuery("Select * from beats", null);
		
		String result="";
		
		 while(c.moveToNext())
		 {
			 String code=c.getString(0);
			 String str=c.getString(1)+" || "+code;
			 result=result+str+"#";
		 }
		 c.close();
		 
		 return  result;	
	}


    /**
     * A non-numeric id throws NumberFormatException before any write. The other fields are stored
     * as given.
     */
    public boolean addDistributor(String id,String name,String pcode,String fmcode,String socode,String city)
    {
        int dis_id=Integer.parseInt(id);

        db=this.getWritableDatabase();
        long ret=0;
        ContentValues cv=new ContentValues();

        cv.put("distributor_id", dis_id);
        cv.put("party_name", name);
        cv.put("party_code", pcode);
        cv.put("fmcode", fmcode);
        cv.put("socode", socode);
        cv.put("party_city", city);
        ret=db.insert("distributor", null, cv);

        if(ret==-1)
            return false;
        else
            return true;
    }

    public String getDistributor()
    {
        db=this.getReadableDatabase();
        Cursor c=db.rawQuery("Select * from distributor", null);

        String result="";

        while(c.moveToNext())
        {
            String code=c.getString(0);
            String name=c.getString(1);
            String fm=c.getString(3);
            // Columns 3 and 5 are fmcode and party_city, so each row becomes "party_name ||
            // party_city || fmcode || distributor_id#".
            String str=name+" || "+c.getString(5)+" || "+fm+" || "+code;
            result=result+str+"#";
        }
        c.close();

        return  result;
    }
}
