package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.enums.EBaseType;
import at.ac.alvorix.edu.arama.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * Holds either a base type or a class name, never both; arrays keep no dimension count.
 */
public class TypeInfo
{
    private final String _className;

    private final EBaseType _baseType;

    private final boolean _isArray;
    private String _formalTypeName;
    private final List<String> _typeArguments;

    /**
     * Resolved lazily from the SDG by class name; see getClDG().
     */
    private ClDG _cldg;

    private final SDG _sdg;

    public TypeInfo(SDG sdg, String className, String formalTypename,
            EBaseType baseType, boolean isArray)
    {
        _sdg = sdg;
        _typeArguments = new ArrayList<String>();
        this._className = className;
        this._formalTypeName = formalTypename;
        this._baseType = baseType;
        this._isArray = isArray;
    }
    
    /**
     * The formal type name stays null here.
     */
    private TypeInfo(SDG sdg, EBaseType baseType, boolean isArray)
    {
        _sdg = sdg;
        this._baseType = baseType;
        this._isArray = isArray;
        this._className = null;
        _typeArguments = new ArrayList<String>();
    }
    
    private TypeInfo(SDG sdg, String className, boolean isArray)
    {
        _sdg = sdg;
        this._baseType = null;
        this._isArray = isArray;
        this._className = className;
        _typeArguments = new ArrayList<String>();
    }
    
    public String getClassName()
    {
        return _className;
    }
    
    // returns null if not a formal type or type-variable
    public String getFormalTypeName()
    {
        return _formalTypeName;
    }

    public EBaseType getBaseType()
    {
        return _baseType;
    }

    public int getWordSize()
    {
        // Non-primitive types and arrays, a reference each, take one word.
        if (isPrimitiveType() && !_isArray)
        {
            return _baseType.getWordSize();
        }
        return 1;
    }

    /**
     * is this type essentially a primitive (a char or a long, not a class)
     * @return true if this type is essentially a primitive type or primitive-type
     */
    public boolean isPrimitiveType()
    {
        // Arrays of primitives also have a base type, so they count as primitive too.
        assert _baseType == null || _className == null : "Either base type or the class name must be null";

        if (_baseType != null)
        {
            return true;
        }
        return false;
        
    }

    /**
     * is this type void
     * @return true if this type is void
     */
    public boolean isVoid()
    {
        if (_baseType!=null && _baseType==EBaseType.VOID)
        {
            return true;
        }
        return false;
    }

    /**
     * does this type of variable represent an array of d dimensions
     * @return true if this type is an array
     */
    public boolean isArray()
    {
        return _isArray;
    }

    /**
     *  Get a type representation of a described type
     * @param descr The description to analyze. For example "J" or "[Ljava/lang/String;"
     * @return the type info describing the argument
     */
    public static TypeInfo getTypeInfo(SDG sdg, String descr, String signature)
    {
        String className = null;
        String formalTypeName = null;
        EBaseType baseType = null;
        boolean isArray = false;

        // Each argument is either a JVM-Primitive, refers to a class or an array of one of
        // the aforementioned options. Fulltype analyzer helps to identify -> if beginning is 
        // a 'L' the full type is able to narrowed down, same for '['. If its a 'J' for example
        // we have a long baseType
        for(String tmp = descr; !tmp.isEmpty();)
        {
            char ch0 = tmp.charAt(0);
            switch (ch0)
            {
                case 'L':
                    // Class!
                    className = Util.normalizeClassName(tmp);
                    // A class descriptor consumes the rest of the string.
                    tmp = "";
                    break;
                case '[':
                    tmp = tmp.substring(1); // remove [                   
                    isArray = true;
                    break;
                default:
                    baseType = EBaseType.getBaseType(tmp.charAt(0));
                    tmp = tmp.substring(1);
                    break;
            }
        }
        
        // A type-variable signature such as "TE;" becomes "E": the leading 'T' and the trailing
        // ';' are dropped.
        if (null!=signature && signature.startsWith("T")){
            formalTypeName = signature.substring(1, signature.length()-1);
        }

        return new TypeInfo(sdg, className, formalTypeName, baseType, isArray);
    }

    /**
     * Return the return type of a method call based on the descriptor that was given here
     * This description comes from getDesc() and getSignature() of the method node in your .class file
     * @param description The description/signature String, in the form (XXXXX)X. Example: (ILjava/lang/String;)V
     * @return the return type represented ast TypeInfo object
     */
    public static TypeInfo getReturnParam(SDG sdg, String description, String signature)
    {
        // "(ILjava/lang/String;)V" gives "V". Without a ')' indexOf is -1, so the whole string is
        // used.
        String retVal = description.substring(description.indexOf(')') + 1);

        boolean isArr = false;
        String className;
        
        // strip all array dimensions, then resolve the element type
        while (true)
        {
            if(retVal.isEmpty()){
                // An empty descriptor after ')' has no return type.
                throw new RuntimeException("No return param for method");
            }

            // Each argument is either a JVM-Primitive, refers to a class or an array of one of
            // the aforementioned options. Fulltype analyzer helps to identify -> if beginning is 
            // a 'L' the full type is able to narrowed down, same for '['. If its a 'J' for example
            // we have a long baseType
            switch (retVal.charAt(0))
            {
                case 'L':
                    // Class!
                    className = Util.normalizeClassName(retVal);
                    // className is a String here, so the class-name overload is chosen.
                    return TypeInfo.getTypeInfo(sdg, className, isArr);
                case '[':
                    isArr = true;
                    retVal = retVal.substring(1); // remove [
                    break;
                default:
                    // neither a class nor an array: primitive type
                    EBaseType type = EBaseType.getBaseType(retVal.charAt(0));
                    return TypeInfo.getTypeInfo(sdg, type, isArr);
            }
        }
    }


    public void setFormalType(String formalType)
    {
        _formalTypeName = formalType;

    }

    public static TypeInfo getTypeInfo(SDG sdg, String className, boolean isArr){
        return new TypeInfo(sdg, className, null, null, isArr);
    }

    public static TypeInfo getTypeInfo(SDG sdg, EBaseType baseType, boolean isArr)
    {
        return new TypeInfo(sdg, null, null, baseType, isArr);
    }

    public void addTypeArgument(String typeArgument)
    {
        _typeArguments.add(typeArgument);        
    }
    
    
    @Override
    public String toString(){
        if (isPrimitiveType())
        {
            // Arrays of primitives print without "[]".
            return _baseType.name().toLowerCase();
        }

        StringBuilder ta = new StringBuilder();
        if (!_typeArguments.isEmpty())
        {
            // Example: class name "Map" with arguments "K" and "V" and isArray true prints
            // "Map<K,V>[]".
            ta.append("<").append(_typeArguments.get(0));
            for (int i=1; i < _typeArguments.size(); i++){
                ta.append(",").append(_typeArguments.get(i));
            }
            ta.append(">");
        }

        if (_formalTypeName!=null){
            // A formal type prints as its variable name bound to the class name, with no array
            // marker.
            return _formalTypeName + ta + " extends " + _className;
        }
        return _className + ta + (this.isArray() ? "[]" : "");
    }

    public static TypeInfo newArrayTypeinfo(SDG sdg, int typeId){
        EBaseType basetype = null;
        
        // type codes of the newarray instruction
        switch (typeId)
        {
            case Opcodes.T_BOOLEAN:
                basetype = EBaseType.BOOLEAN;
                break;
            case Opcodes.T_CHAR:
                basetype = EBaseType.CHAR;
                break;
            case Opcodes.T_FLOAT:
                basetype = EBaseType.FLOAT;
                break;
            case Opcodes.T_DOUBLE:
                basetype = EBaseType.DOUBLE;
                break;
            case Opcodes.T_BYTE:
                basetype = EBaseType.BYTE;
                break;
            case Opcodes.T_SHORT:
                basetype = EBaseType.SHORT;
                break;
            case Opcodes.T_INT:
                basetype = EBaseType.INT;
                break;
            case Opcodes.T_LONG:
                basetype = EBaseType.LONG;
                break;
            default:
                throw new RuntimeException(String.format(
                        "Type-ID '%d' does not exist!!", typeId));
        }
        
        TypeInfo typeInfo = new TypeInfo(sdg, basetype, true);
        return typeInfo;
    }
    
    public static TypeInfo newArrayTypeinfo(SDG sdg, String className){
        return new TypeInfo(sdg, className, true);
    }

    public boolean isAbstractClass()
    {
        if (this.isPrimitiveType())
        {
            return  false;
        }
        
        ClDG cldg = getClDG();
        // A class that the SDG does not know reports false.
        return cldg==null ? false : cldg.isAbstract();
    }

    public boolean isInterface()
    {
        if (this.isPrimitiveType())
        {
            return  false;
        }
        
        ClDG cldg = getClDG();
        return cldg==null ? false : cldg.isInterface();
    }

    public ClDG getClDG()
    {
        // A failed lookup leaves the cache null, so the next call asks the SDG again.
        if (_cldg==null && _className!=null){
            _cldg = _sdg.getClass(_className);
        }
        return _cldg;
    }

    public SDG getSdg()
    {
        return _sdg;
    }

    public static TypeInfo newTypeInfo(SDG sdg, ClDG cldg)
    {
        TypeInfo typeInfo = new TypeInfo(sdg, cldg.getClassName(), false);
        // Pre-fills the cache, so getClDG() never looks this class up.
        typeInfo._cldg = cldg;
        return typeInfo;
    }
}
