package oracle.odi.sap.km;
import java.io.PrintWriter;
import oracle.odi.sdk.opentools.OpenToolAbstract;

/**
 * Open tool that generates and runs a custom ABAP uploader, which recreates a remote-enabled
 * function module inside a function group.
 */
public class _OdiSapAbapExecute extends OpenToolAbstract {
  
  	private String SRC_FUNCTION_GROUP_NAME  = null;
  
  	//The name of the custom ABAP program
    private String ABAP_PROG_NAME           = null;
  
    private String USER_ABAP_PARAMETER_NAMES =  null;
  
	private String ABAP_TABLE_PARAMETERS     =  null;
	
	private String ABAP_EXCEPTION_PARAMETERS =  null;

	private String ABAP_EXPORT_PARAMETERS    =  null;

	private String HASHVALUE                 =  null;

	private String DEV_CLASS =  null;

	//The name of the Transport Layer
	private String SRC_TRANSPORT_LAYER_NAME = null;
  
	/**
	 * Every trace message in this class is written through this logger, so it must be assigned
	 * before the generator runs.
	 */
	protected OdiSapOpenToolLogger sapLogger = null;
  //The Writer to write the ABAP program to the Byte Array Out stream
  private PrintWriter stream = new PrintWriter(bout);


 //1 adds the ODI variable handling to the generated uploader program
  protected int BACKGROUND_PROCESS_FLAG=0;
  
   
  /**
  *Creates the ABAP program for uploading the file to application server
  */
  private String generateUploaderProgram()throws Exception
  {
    // Builds the ABAP report source line by line into the shared stream, and every statement ends
    // with "||". Statements must come out in exactly the order shown, because each ABAP DATA or
    // FIELD-SYMBOLS declaration has to appear before its first use. The fields used here must be
    // set before this runs: any that is still null is printed into the source as the text "null".
    sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[]
         { "++++++++generateUploaderProgram()+++++++++" });
    
       stream.println("REPORT ZODI_CUSTOM_ABAP_UPLOADER"+HASHVALUE+"."+"||");
       stream.println("TABLES : tdevc."+"||");
       stream.println("DATA:exception_list TYPE TABLE OF rsexc,"+"||");
       stream.println("export_parameter	   TYPE TABLE OF rsexp,"+"||");
       stream.println("import_parameter	   TYPE TABLE OF rsimp,"+"||");
       stream.println("parameter_docu	   TYPE TABLE OF rsfdo,"+"||");
       stream.println("tables_parameter	   TYPE TABLE OF rstbl,"+"||");
       stream.println("changing_parameter  TYPE TABLE OF rscha."+"||");


       // Only a value of exactly 1 adds the ODI variable handling; any other value leaves it out.
       if(BACKGROUND_PROCESS_FLAG==1)
       {
         stream.println("*new variable declaration");
         stream.println("*RANGES: it_cond FOR line ."+"||");
         stream.println("DATA: it_odivar TYPE zodi_cond,"+"||");
         stream.println("wa_odi TYPE zodi_cond_str,"+"||");
         stream.println("lv_dyn_var TYPE string,"+"||");
         // Component 2 of wa_odi is used at line 113 to bind <fs> to the val field, so this value
         // has to follow the layout of zodi_cond_str.
         stream.println("lv_var TYPE int4 VALUE 2,"+"||");

         stream.println("lv_line1 TYPE line,"+"||");
         stream.println("lv_low TYPE syindex,"+"||");
         stream.println("lv_high TYPE syindex,"+"||");
         stream.println("lv_new TYPE sytabix,"+"||");
         stream.println("lv_mod TYPE sytabix."+"||");
   
         stream.println("PARAMETERS:"+"||");
         stream.println("delimitr   TYPE    char3,"+"||");
         stream.println("filename   TYPE    char255 LOWER CASE,"+"||");
         stream.println("iv_user    TYPE    char35  LOWER CASE,"+"||");
         stream.println("iv_pwd        TYPE char35  LOWER CASE,"+"||");
         stream.println("iv_host    TYPE    char35,"+"||");
         stream.println("hash_val   TYPE    char35,"+"||");
         stream.println("iv_path    TYPE    char35  LOWER CASE,"+"||");
         stream.println("maxrwcnt   TYPE    sytabix,"+"||");
         stream.println("btchsize   TYPE    sytabix."+"||");


       // The generated program expects IT_COND in pairs of rows: an odd row holds a variable name
       // and the next row holds that variable's value. For example, rows "LV_X", "5" become one
       // it_odivar entry with field LV_X and val 5. An odd row with no partner is still appended,
       // with an empty value.
       stream.println("SELECT-OPTIONS: IT_COND FOR lv_line1 NO INTERVALS."+"||");
       stream.println("FIELD-SYMBOLS: <fs> TYPE any,"+"||");
       stream.println("<ps> TYPE any."+"||");

       stream.println("LOOP AT it_cond  ."+"||");

       stream.println("lv_new = sy-tabix."+"||");

       stream.println("lv_mod = lv_new MOD 2."+"||");

       stream.println("IF lv_mod EQ 1."+"||");

       stream.println("wa_odi-field = it_cond-low."+"||");

       stream.println("lv_new = lv_new + 1."+"||");
       stream.println("CLEAR it_cond."+"||");
       stream.println("READ TABLE it_cond INDEX lv_new."+"||");

       stream.println("wa_odi-val = it_cond-low."+"||");

       stream.println("APPEND wa_odi TO it_odivar."+"||");

       stream.println("CLEAR : wa_odi,it_cond,lv_new."+"||");
       stream.println("ENDIF."+"||");

       stream.println("ENDLOOP."+"||");

       stream.println("LOOP AT it_odivar INTO wa_odi."+"||");
       stream.println("lv_dyn_var = wa_odi-field."+"||");
       // The dynamic ASSIGN sets a value only when a program variable with that exact name exists.
       // Unknown names are skipped without any error.
       stream.println("ASSIGN (lv_dyn_var) TO <ps>."+"||");
       stream.println("IF <ps> IS ASSIGNED."+"||");
       stream.println("ASSIGN COMPONENT lv_var OF STRUCTURE wa_odi TO <fs>."+"||");
       stream.println("IF <fs> IS ASSIGNED."+"||");
       stream.println("<ps> = wa_odi-val."+"||");
       stream.println("ENDIF."+"||");
       stream.println("ENDIF."+"||");
       stream.println("UNASSIGN : <fs>,<ps>."+"||");
       stream.println("ENDLOOP."+"||");
       stream.println("*end of variable declaration"+"||");
     }

       stream.println("DATA :   wa_exp TYPE rsexp,"+"||");
       stream.println("	 wa_exc TYPE rsimp,"+"||");
       stream.println("	 wa_imp TYPE rsimp,"+"||");
       stream.println("	 wa_tab TYPE rstbl,"+"||");
       stream.println("	 wa_tdevc TYPE  tdevc."+"||");
       

       stream.println("DATA: cg_rep_tab  LIKE abaptext OCCURS 20."+"||");
       stream.println("DATA : include_name TYPE rs38l-include."+"||");
       stream.println("DATA: cg_tabix LIKE sy-tabix."+"||");

       stream.println("*delete function"+"||");
       // The old function module is deleted first, so that FUNCTION_CREATE_REMOTE further down can
       // create it again under the same name.
       stream.println("CALL FUNCTION 'FUNCTION_DELETE'"+"||");
       stream.println("EXPORTING"+"||");
       stream.println(" 	funcname = '"+ABAP_PROG_NAME+"'."+"||");

    /*
     * The user has provided User Parameter
     */
        if((hasValue(USER_ABAP_PARAMETER_NAMES))&& (USER_ABAP_PARAMETER_NAMES.indexOf(",")!=-1))
        {
          String[] inpuParameters = USER_ABAP_PARAMETER_NAMES.split(";");

          for (int i = 0; i < inpuParameters.length; i++)
            {
            String[] parameterPairs = inpuParameters[i].split(",");
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[]
             { "parameterPairs[0]: " +parameterPairs[0] });
            sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[]
             { "parameterPairs[1]: " +parameterPairs[1] });
            stream.println("wa_imp-parameter = '"+parameterPairs[0]+"'."+"||");
            stream.println("wa_imp-typ  = '"+parameterPairs[1]+"'."+"||");
            //The temporary and log directory parameters are optional
            stream.println((parameterPairs[0].equalsIgnoreCase("IV_TMP_DIR_PATH")
                    || parameterPairs[0].equalsIgnoreCase("IV_LOG_DIR_PATH"))?"wa_imp-optional = 'X'.||":"wa_imp-optional = ' '.||");
            stream.println("APPEND wa_imp TO import_parameter."+"||");
            stream.println("CLEAR wa_imp."+"||");
          }
        }


   //Adding ODI Variables to FM
   importOdiVariable();
    /*
     * The user has provided Table Parameter
     */
        if((hasValue(ABAP_TABLE_PARAMETERS))&& (ABAP_TABLE_PARAMETERS.indexOf(",")!=-1))
        {
          String[] tableParameters = ABAP_TABLE_PARAMETERS.split(";");

          for (int i = 0; i < tableParameters.length; i++)
            {

             String[] tableParameterPairs = tableParameters[i].split(",");

             stream.println("wa_tab-parameter = '"+tableParameterPairs[0]+"'."+"||");
             stream.println("wa_tab-types  = 'X'."+"||");
             stream.println("wa_tab-dbstruct = '"+tableParameterPairs[1]+"'."+"||");
                                          
             stream.println("APPEND wa_tab TO tables_parameter."+"||");
                                          
            }
        }



    /*
     * The user has provided Exception Parameters
     */
        if(hasValue(ABAP_EXCEPTION_PARAMETERS))
        {
          String[] exceptionParameters = ABAP_EXCEPTION_PARAMETERS.split(";");

          for (int i = 0; i < exceptionParameters.length; i++)
          {

            stream.println("wa_exc-PARAMETER = '"+exceptionParameters[i]+"'."+"||");
            stream.println("APPEND wa_exc TO exception_list."+"||");
            stream.println("CLEAR wa_exc."+"||");
          }
      
        }


    /*
     * The user has provided Export Parameters
     */
        if((hasValue(ABAP_EXPORT_PARAMETERS))&& (ABAP_EXPORT_PARAMETERS.indexOf(",")!=-1))
        {


          String[] exportParameters = ABAP_EXPORT_PARAMETERS.split(";");

          for (int i = 0; i < exportParameters.length; i++)
            {
                   /*
             * Output Parameter Type: Export
             */                              
              String[] exportParameterPairs = exportParameters[i].split(",");
              stream.println("wa_exp-parameter = '"+exportParameterPairs[0]+"'."+"||");
              stream.println("wa_exp-types  = 'X'."+"||");
              stream.println("wa_exp-DBFIELD = '"+exportParameterPairs[1]+"'."+"||");
             
              stream.println("APPEND wa_exp TO export_parameter."+"||");
            }
        }
   stream.println("DATA : it_tlibg TYPE TABLE OF tlibg "+"||");
   stream.println("WITH HEADER LINE. "+"||");   
   stream.println("DATA: task_number TYPE e070-trkorr. "+"||");
   stream.println("DATA: iv_lockflag TYPE e071-lockflag. "+"||");
   stream.println("DATA: iv_lockcheck TYPE flag. "+"||");   
   stream.println("DATA : trans_req_no LIKE  e070-trkorr . "+"||");
   stream.println("DATA lv_hikey TYPE lockarg. "+"||");
   stream.println("DATA lv_fugr TYPE char26. "+"||");
   stream.println("DATA lv_fugr1 TYPE char27. "+"||");
   stream.println("DATA len TYPE int4. "+"||");
   
   stream.println("CONSTANTS : c_reqtext   LIKE e07t-as4text "+"||");  
   stream.println("VALUE '"+getSapTransportDesc()+"'."+"||");
    
   // If the function group does not exist yet, a transport request is created and the group is
   // inserted under DEV_CLASS. Otherwise the lock check below decides whether the group is
   // rebuilt.
   stream.println("SELECT SINGLE * FROM tlibg INTO it_tlibg WHERE "+"||");
   stream.println("area = '"+SRC_FUNCTION_GROUP_NAME+"'. "+"||");
   
   stream.println("IF sy-subrc NE 0. "+"||");
   
    stream.println("CLEAR trans_req_no."+"||");
    stream.println("DATA : ls_ret TYPE  BAPIRET2. "+"||");
    stream.println("DATA: ls_task TYPE BAPISCTS07. "+"||");
    stream.println("DATA: lt_task TYPE TABLE OF BAPISCTS07. "+"||");
    stream.println("DATA: ls_author TYPE BAPISCTS12. "+"||");
    stream.println("DATA : lt_author TYPE TABLE OF BAPISCTS12 . "+"||");
    stream.println("DATA : ls_layer     TYPE BAPISCTS02. "+"||");
    stream.println("DATA : errormessage     TYPE symsgv. "+"||");

   
   stream.println("ls_task-type = 'K'. "+"||");
   stream.println(" ls_task-author = sy-uname. "+"||");
   stream.println("APPEND ls_task TO lt_task. "+"||");
   stream.println("ls_author-task_owner = sy-uname. "+"||");
   stream.println("APPEND ls_author TO lt_author. "+"||");
   stream.println("ls_layer-layer_set = 'X'. "+"||");
   stream.println("ls_layer-layer =  '"+SRC_TRANSPORT_LAYER_NAME+"'. "+"||");
   stream.println("CALL FUNCTION 'BAPI_CTREQUEST_CREATE' "+"||"); 
   stream.println(" EXPORTING "+"||");
   stream.println("REQUEST_TYPE       = 'K' "+"||");
   stream.println("AUTHOR             = sy-uname "+"||");
   stream.println("TEXT               = c_reqtext "+"||");
   stream.println("TRANSLAYER  = ls_layer "+"||");
   stream.println("IMPORTING "+"||");
   stream.println("REQUESTID          = trans_req_no "+"||");
   stream.println("RETURN             = ls_ret "+"||");
   stream.println("TABLES "+"||");
   stream.println("AUTHORLIST         = lt_author "+"||");
   stream.println("TASK_LIST          = lt_task. "+"||");
   stream.println("IF sy-subrc <> 0. "+"||");
   stream.println("ERRORMESSAGE = ls_ret-message. "+"||");
   stream.println("WRITE: ERRORMESSAGE. "+"||");
   stream.println("EXIT. "+"||");
   stream.println("ELSE. "+"||");
   // Index 2 of lt_task is read as the task created under the request. If there is no second row,
   // task_number stays initial.
   stream.println("READ TABLE lt_task INTO ls_task INDEX 2. "+"||");
   stream.println("IF sy-subrc = 0. "+"||");
   stream.println("task_number = ls_task-taskid. "+"||");
   stream.println("ENDIF. "+"||");
   stream.println("ENDIF. "+"||");
   stream.println("CALL FUNCTION 'RS_FUNCTION_POOL_INSERT' "+"||");
   stream.println(" EXPORTING "+"||");
   stream.println("function_pool = '"+SRC_FUNCTION_GROUP_NAME+"' "+"||");
   stream.println("short_text    = 'TEST' "+"||");
   stream.println("responsible   = sy-uname "+"||");
   stream.println("devclass   = '"+DEV_CLASS+"' "+"||");
   stream.println("corrnum    = trans_req_no "+"||");
   stream.println("suppress_corr_check = space. "+"||");
   stream.println("ELSE. "+"||");
   stream.println("CLEAR iv_lockcheck. "+"||");
   stream.println("lv_fugr = '"+SRC_FUNCTION_GROUP_NAME+"'. "+"||");
   stream.println("len = STRLEN( lv_fugr ). "+"||");
   // lv_fugr is char26, so a 26-character name leaves no room for a space in the 27-character
   // pattern, and "%" is appended directly. A shorter name such as "ZODI_FG" becomes "ZODI_FG %".
   // This builds the LIKE pattern that searches tlock for hikey entries on this group.
   stream.println("IF len = 26. "+"||");
   stream.println("CONCATENATE lv_fugr '%' INTO lv_fugr1. "+"||");
   stream.println("ELSE. "+"||");
   stream.println("CONCATENATE lv_fugr '%' "+"||");
   stream.println("INTO lv_fugr1 SEPARATED BY space. "+"||");
   stream.println("ENDIF. "+"||");
   stream.println("SELECT SINGLE hikey FROM tlock INTO "+"||");
   stream.println("lv_hikey WHERE hikey LIKE lv_fugr1. "+"||");
   // A group with no tlock entry is flagged so that it gets dropped and recreated under a new
   // transport request.
   stream.println(" IF sy-subrc NE 0. "+"||");
   stream.println("iv_lockcheck = 'X'. "+"||");
   stream.println("iv_lockcheck = 'X'. "+"||");
    stream.println(" CLEAR trans_req_no."+"||");
    stream.println("ls_task-type = 'K'. "+"||");
    stream.println(" ls_task-author = sy-uname. "+"||");
    stream.println("APPEND ls_task TO lt_task. "+"||");
    stream.println("ls_author-task_owner = sy-uname. "+"||");
    stream.println("APPEND ls_author TO lt_author. "+"||");
    stream.println("ls_layer-layer_set = 'X'. "+"||");
    stream.println("ls_layer-layer =  '"+SRC_TRANSPORT_LAYER_NAME+"'. "+"||");
    stream.println("CALL FUNCTION 'BAPI_CTREQUEST_CREATE' "+"||"); 
    stream.println(" EXPORTING "+"||");
    stream.println("REQUEST_TYPE       = 'K' "+"||");
    stream.println("AUTHOR             = sy-uname "+"||");
    stream.println("TEXT               = c_reqtext "+"||");
    stream.println("TRANSLAYER  = ls_layer "+"||");
    stream.println("IMPORTING "+"||");
    stream.println("REQUESTID          = trans_req_no "+"||");
    stream.println("RETURN             = ls_ret "+"||");
    stream.println("TABLES "+"||");
    stream.println("AUTHORLIST         = lt_author "+"||");
    stream.println("TASK_LIST          = lt_task. "+"||");
    stream.println("IF sy-subrc <> 0. "+"||");
    stream.println("ERRORMESSAGE = ls_ret-message. "+"||");
    stream.println("WRITE: ERRORMESSAGE. "+"||");
    stream.println("EXIT. "+"||");
    stream.println("ELSE. "+"||");
    stream.println("READ TABLE lt_task INTO ls_task INDEX 2. "+"||");
    stream.println("IF sy-subrc = 0. "+"||");
    stream.println("task_number = ls_task-taskid. "+"||");
    stream.println("ENDIF. "+"||");
    stream.println("ENDIF. "+"||");
   stream.println(" ENDIF."+"||");
   stream.println("ENDIF."+"||");
   // The pool is deleted and then inserted again only when the flag is set; exceptions from the
   // delete are caught so that the insert still runs.
   stream.println("IF iv_lockcheck = 'X'."+"||");
   stream.println("CALL FUNCTION 'FUNCTION_POOL_DELETE'"+"||");
   stream.println(" EXPORTING"+"||");
   stream.println("pool    = '"+SRC_FUNCTION_GROUP_NAME+"'"+"||");
   stream.println("EXCEPTIONS"+"||");
   stream.println("functions_exists        = 1"+"||");
   stream.println("not_found               = 2"+"||");
   stream.println("OTHERS                  = 3."+"||");
   stream.println("CALL FUNCTION 'RS_FUNCTION_POOL_INSERT' "+"||");
   stream.println("EXPORTING "+"||");
   stream.println("function_pool  = '"+SRC_FUNCTION_GROUP_NAME+"'"+"||");
   stream.println("short_text    = 'TEST' "+"||");
   stream.println("responsible   = sy-uname "+"||");
   stream.println("devclass   = '"+DEV_CLASS+"' "+"||");
   stream.println("corrnum       = trans_req_no "+"||");
   stream.println("suppress_corr_check = space. "+"||");
   stream.println("ENDIF. "+"||");
   // Creates the remote-enabled module from the parameter tables filled above, and returns the
   // include that holds its source.
   stream.println("CALL FUNCTION 'FUNCTION_CREATE_REMOTE'"+"||");

     stream.println("EXPORTING"+"||");
     stream.println("		funcname         = '"+ABAP_PROG_NAME+"'"+"||");
     stream.println("		function_pool    = "+"||"); 
     stream.println("	'"+SRC_FUNCTION_GROUP_NAME+"' "+"||");
     stream.println("		remote_call      = 'X'"+"||");
     stream.println("		short_text       = 'ODI LKM Uploaded Program'"+"||");

   stream.println("IMPORTING"+"||");
   stream.println("		function_include = include_name"+"||");
   stream.println("TABLES"+"||");
   stream.println("		exception_list   = exception_list"+"||");
   stream.println("		export_parameter = export_parameter"+"||");
   stream.println("		import_parameter = import_parameter"+"||");
   stream.println("		parameter_docu   = parameter_docu"+"||");
   stream.println("		tables_parameter = tables_parameter."+"||");

   stream.println("READ REPORT include_name"+"||");
   stream.println("		INTO cg_rep_tab."+"||");
   stream.println("DESCRIBE TABLE cg_rep_tab LINES cg_tabix."+"||");
   // Stores the include's line count minus 3 in cg_tabix. For example, a 20-line include gives 17.
   stream.println("cg_tabix = cg_tabix - 3."+"||");
   // Generated program lines must be emitted here, after the include is read and before it is
   // written back by INSERT REPORT.
   parseABAPProgram(true);  
   stream.println("INSERT REPORT include_name from cg_rep_tab."+"||");

   sapLogger.fine("ODIKM-SAPOT-10000", "", new Object[]
       { "----------generateUploaderProgram()-----------" });

    

   return stream.toString();
  }
}
