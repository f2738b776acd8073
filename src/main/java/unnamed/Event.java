/*
 * Holds one map event: its rectangle, id, layer, kind and a list of command frames read from a
 * binary stream, plus static helpers that find events by id and save or restore their state bytes.
 * load reads the header fields and then calls loadFrames, which builds one ArgList per frame from
 * a command id and its parsed parameters. getCurrentFrame returns the frame at frameIndex, which
 * reset sets back to zero. getEventById searches ItemLayer.items, SpriteLayer.sprites and
 * EventEngine.allEvents in turn, and saveEvents writes id and state pairs that loadSavedStates
 * reads back into the shared savedStates map.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Event {
    public boolean enabled = false;
    
    public boolean finished = false;
    
    public boolean waiting = false;
    
    public int awaitedId;
    
    public boolean awaited = false;
    
    /**
     * Index into frames that getCurrentFrame reads; reset sets it back to 0.
     */
    public int frameIndex;  
    
    public byte layer = -1;
    
    public byte kind;
    
    /**
     * Rectangle as x, y, width and height, filled by load; intersects passes these in those
     * positions and shifts x and y by the camera offset unless zoom is active.
     */
    public short[] bounds = new short[4];  
        
    /**
     * One ArgList per frame, null until loadFrames runs; slots for frames whose command id was
     * negative stay null.
     */
    private ArgList[] frames = null;
    private ArgList currentFrame = null;
    
    public int eventId;
    
    /**
     * The byte saveEvents writes for this event's id.
     */
    public byte state = 1;
    
    public byte mode = 1;
    
    public byte level = 1;
    
    /**
     * Maps an Integer event id to a Byte state; loadSavedStates clears it before each fill.
     */
    public static ObjectMap savedStates = new ObjectMap();
    
    
    /**
     * Throws if frames is still null or frameIndex is out of range, and returns null for a frame
     * left empty by a negative command id or by clearFrames.
     */
    public final ArgList getCurrentFrame() {
        return this.frames[this.frameIndex];
    }
    
    
    /**
     * The frame count: frames run while frameIndex is below it, the last one included.
     */
    public final int getFrameCount() {
        return this.frames.length;
    }    
    
    
    public final void reset() {
        this.frameIndex = 0;
        this.finished = false;
    }
    
    
    public final byte getLayer() {
        return this.layer;
    }
    
    
    public final short getKind() {
        return this.kind;
    }
    
    
    /**
     * Reads, in order, four shorts of bounds, a short id, a layer byte and a kind byte, then the
     * frame data. An IOException is printed and swallowed, so fields read before it keep their new
     * values and the caller sees a normal return.
     */
    public final void load(DataInputStream stream, Actor parent) {
        
        try
        {
	    	this.bounds[0] = stream.readShort();
	        this.bounds[1] = stream.readShort();
	        this.bounds[2] = stream.readShort();
	        this.bounds[3] = stream.readShort();
	        this.eventId = stream.readShort();
	        this.layer = stream.readByte();
	        this.kind = stream.readByte();
	        loadFrames(stream);
		}
	    catch (IOException e)
	    {
	    	e.printStackTrace();
	    }
    }
    
    public final void loadFrames(DataInputStream stream){
    
    	short frameCount = 0;
    	short commandCount = 0;
    	short commandID = 0;
        short[] commandIDs = null;
        short param = 0;
        byte paramCount = 0; 
        Object[] args = null;
        
        try
        {
	        // The command id table comes first; the array has one element more than was read, and
	        // that last element keeps its default 0.
	        commandCount = stream.readShort();
	        commandIDs = new short[commandCount + 1];
	        for (int i = 0; i < commandCount; i++) {
	            commandIDs[i] = stream.readShort();
	        }   
	        
	        // idIndex walks commandIDs in order, advancing only for frames whose param is 100 and
	        // whose command is not 203.
	        short idIndex = 0;
	        frameCount = stream.readShort();
	        this.frames = new ArgList[frameCount];  
	        for (int i = 0; i < frameCount; i++) {
	            
	            commandID = stream.readShort();
	            // A negative command id reads nothing more for this frame and leaves its slot in
	            // frames null.
	            if (commandID >= 0) { 
	                
	                param = stream.readShort();
	                paramCount = stream.readByte();
	                // Slots 0 to paramCount-1 take the parameters, and the last slot takes a
	                // command id from the table or Short 0.
	                args = new Object[paramCount + 1];
	               
	                if (param == 100 && commandID!= 203 ) {   
	                    args[paramCount] = new Short(commandIDs[idIndex]);	                
	                    idIndex++;
	                }
	                else {
	                    args[paramCount] = new Short((short) 0);
	                }
	                    
	                for (int j = 0; j < paramCount; j++) {
	                    // Each parameter is read as a type name, its value as text, a third string
	                    // and a flag byte, in that order whatever the type.
	                    String dataType = stream.readUTF();
	                    String sparam = stream.readUTF();
	                    // the third string of each parameter is not used
	                    stream.readUTF();
	                    byte bParfix = stream.readByte();
	                    // Each move list read so far sits in a slot of its own, so later
	                    // parameters move up one slot per list.
	                    int slot = j + args.length - paramCount - 1;
	                    // Only command 1000 with flag 2 carries a move list; its count is read
	                    // even when it is zero or negative, and then no pair data follows.
	                    // Example: with paramCount 3 and a list at j 0, args grows from 4 to 5,
	                    // the ScriptPlayer lands in slot 1, and j 1 maps to slot 1 + 5 - 3 - 1 =
	                    // 2.
	                    if(commandID == 1000 && bParfix == 2){
	                    	short movePairCount = stream.readShort();
	                    	 System.out.println("Event.loadOrds(moveLinLen)" + movePairCount);
	                    	if(movePairCount > 0){
	                    	 
	                    		ScriptPlayer movePlayer = new ScriptPlayer();
	                    		movePlayer.readPairs(stream, movePairCount);
	                    		
	                    		 // Grows the array by one slot for the pair data, right after this
	                    		 // parameter; the parameters before it keep their slots, and the
	                    		 // slots after it, the trailing command id among them, move up one.
	                    		 Object[] grown = new Object[args.length + 1];
	                    		 System.arraycopy(args, 0, grown, 0, slot + 1);
	                    		 System.arraycopy(args, slot + 1, grown, slot + 2, args.length - slot - 1);
	                    		 args = grown;
	                    		 args[slot + 1] = movePlayer;
	                    	}
	                    }
	            
	                    // Type names are case-sensitive; an unknown type leaves the slot null.
	                    // Malformed numbers throw NumberFormatException, which the IOException
	                    // handler does not catch.
	                    if (dataType.equals("int")) {
	                        int iparam = Integer.parseInt(sparam);
	                        args[slot] = new Integer(iparam);
	                    }
	                    else if(dataType.equals("byte")){
	                        int bparam = Integer.parseInt(sparam);
	                        
	                        // Values above 127 are reported and leave the slot null; Byte.parseByte
	                        // still throws for values below -128.
	                        if(bparam > Byte.MAX_VALUE){
	                            
	                            System.out.println("Event.loadOrds()事件id为：" + eventId + "的指令id为" + commandID + "的脚本参数数据传输错误：" + bparam + "值超出 byte最大值：127");
	                        
	                        }
	                        else{
	                            byte b = Byte.parseByte(sparam);
	                            args[slot] = new Byte(b);
	                        }
	                    } 
	                    else if(dataType.equals("short")){
	                        short s = Short.parseShort(sparam);
	                        args[slot] = new Short(s);
	                    } 
	                    else if(dataType.equals("boolean")){
	                        // Booleans arrive as numbers and are stored as Byte, under the same
	                        // range rule as the byte case.
	                        int bparam = Integer.parseInt(sparam);
	                        
	                        if(bparam > Byte.MAX_VALUE){
	                            
	                            System.out.println("Event.loadOrds()事件id为：" + eventId + "的指令id为" + commandID + "的脚本参数数据传输错误：" + bparam + "值超出 byte最大值：127");
	                        
	                        }
	                        else{
	                            byte b = Byte.parseByte(sparam);
	                            args[slot] = new Byte(b);
	                        }
	                    } 
	                    else if(dataType.equals("String")){
	                        args[slot] = sparam;
	                    }
	                    else if(dataType.equals("long")){
	                        long l = Long.parseLong(sparam);
	                        args[slot] = new Long(l);
	                    }
	                    
	                }    
	               
	                
	                // Each non-negative command id gets its own ArgList holding the args array as
	                // it stands after any growth.
	                this.frames[i] = new ArgList(commandID, args);
	            }
	        } 
		}
	    catch (IOException e)
	    {
	    	// An IOException is printed and swallowed; frames keeps its full length and slots not
	    	// yet filled stay null.
	    	e.printStackTrace();
	    }
	    
    }

    public final boolean intersects(int x,  int y,  int width,  int height, boolean zoomActive)
    {
            int offsetX = 0;
            int offsetY = 0;
            
            // With zoom active the raw bounds are used; otherwise they shift by the shared
            // GameObject offset. Example: bounds 10, 20, 30, 40 with offset 5, -3 test a 30 by 40
            // rectangle at 15, 17.
            if (!zoomActive)
            {
                    offsetX = GameObject.offsetX;
                    offsetY = GameObject.offsetY;
            }
            if (GameUtil.rectsOverlap(this.bounds[0] + offsetX,  this.bounds[1] + offsetY, this.bounds[2], this.bounds[3], x, y, width, height))
            {
                return true;
            }

            return false;
    }
    
    
    /**
     * Empties the slots but keeps the array, so getFrameCount still reports the old length.
     */
    public final void clearFrames() {
        if (this.frames != null) {
            int length = this.frames.length;
            for (int i = 0; i < length; i++) {
                this.frames[i] = null;
            }
        }
    }
    
    /**
     * Searches the map's item events first, then sprite events, then allEvents; the first
     * match in that order wins, and null is returned when no list holds the id.
     */
    public static Event getEventById(int id){
        Event e = null;
        
        Vector eventVec = ItemLayer.items;
        int len = eventVec.size();
        for(int i = 0; i < len; i++){
            e = (Event)eventVec.elementAt(i);
            
            if(e.eventId == id){
                return e;
            }
        }
        
        Vector spriteVec = SpriteLayer.sprites;
        int spriteLen = spriteVec.size();
        for(int i = 0; i < spriteLen; i++){
            Actor sp = (Actor)spriteVec.elementAt(i);
            // Sprites without an event are skipped.
            if (sp.event != null && sp.event.eventId == id)
            {
                   return sp.event;
            }
        }
        
        len = EventEngine.allEvents.size();
        for(int i = 0; i < len; i++){
            e = (Event)EventEngine.allEvents.elementAt(i);
            
            if(e.eventId == id){
                return e;
            }
        }
              
        System.out.println("spriteLayer.getSpriteAt(xxxxxxxxxxxxxxxxxxxxxxxxxxx获取事件时   本关卡 中  没有 这个id的 事件xxxxxxxxxxxxxxxxxxxxxxxxxx)");		//返回参数空
        return null;   
    }
    
    
    /**
     * Writes two blocks, each an int count followed by short id and byte state pairs, in the
     * layout loadSavedStates reads. A null entry in the item list is counted but writes no pair, which
     * shifts later reads.
     */
    public static void saveEvents(DataOutputStream ds) throws IOException , IllegalAccessException{
        
        Vector evs = ItemLayer.items;
        int len = evs.size();
        Event event = null;
        ds.writeInt(len);
        for(int i = 0; i < len; i++){
            event = (Event)evs.elementAt(i);
            if(event != null)
            {
                // Ids go out as 16 bits; ids set by load come from readShort, so they fit and read
                // back unchanged.
                ds.writeShort(event.eventId);
                ds.writeByte(event.state);
            }
        }
        
        // The sprite block count comes from the map's count field and every value is cast to
        // Event, so each value the map enumerates must be an Event.
        int spriteCount = SpriteLayer.spriteNameMap.count;
        HashEnumerator iterator = SpriteLayer.spriteNameMap.elements();
        ds.writeInt(spriteCount);
        while(iterator.hasNext()){
            event = (Event)iterator.next();

            ds.writeShort(event.eventId);
            ds.writeByte(event.state);
        }
        
    }
    
   
    public static void loadSavedStates(DataInputStream ds) throws IOException{
    	
    	// Clearing first keeps states from an earlier load out of this one.
    	savedStates.clear();
    	int len = ds.readInt();
    	int id = 0;
    	byte state = 0;
    	for(int i = 0; i < len; i++){
    		id = ds.readShort();
    		state = ds.readByte();
    		savedStates.put(new Integer(id), new Byte(state));
    	}
    	
        // The second block goes into the same map, so an id present in both blocks keeps its
        // second-block state.
        int nLen = ds.readInt();
        for(int i = 0; i < nLen; i++){
            id = ds.readShort();
            state = ds.readByte();
            savedStates.put(new Integer(id), new Byte(state));
        }
    	System.out.println(222);
    }
    
}
