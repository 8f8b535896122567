// What an app does with its local database.
var db = new MobeelizerDatabaseProxy();

var ann = db.entity('Person');
ann.name = 'Ann';
print('entity: model ' + ann.model + ', name ' + ann.name);
print('save(ann): ' + db.save(ann) + ', guid ' + ann.guid);
print('save(null): ' + db.save(null).message);

var bob = db.entity('Person');
bob.name = 'Bob';
db.save(bob);

print('findOne: ' + db.findOne('Person', ann.guid).name);
print('exists: ' + db.exists('Person', ann.guid));
print('count: ' + db.count('Person'));
print('list: ' + db.list('Person').map(function (p) { return p.name; }).join(', '));
print('find: criteria on ' + db.find('Person').model);
print('Order: ' + db.Order + ', Restriction: ' + db.Restriction);

db.remove('Person', ann.guid);
print('after remove: exists ' + db.exists('Person', ann.guid) + ', count ' + db.count('Person'));
db.removeObject(bob);
print('after removeObject: count ' + db.count('Person'));
db.save(db.entity('Person'));
db.removeAll('Person');
print('after removeAll: count ' + db.count('Person'));

try
{
	db.count();
}
catch (e)
{
	print('count(): ' + e.message);
}
